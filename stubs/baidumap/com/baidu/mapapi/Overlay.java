// Stand-in for the Baidu map SDK 1.x (not served by any registry): only what the app calls.
package com.baidu.mapapi;

/** Something shown on a MapView. */
public abstract class Overlay {
}
