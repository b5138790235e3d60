/*
 * Mutable record of a train's summary as public strings plus a list of Station entries.
 */
package mitaza.entity;

import java.util.List;

public class TrainInfo {
    public String checi;
    public String type;
    public String startstation;
    public String endstation;
    public String starttime;
    public String endtime;
    public String distance;
    public String tiannum;
    public String popdate;
    public String yunxingtime;

    public String ruanwoshang;
    public String ruanwoxia;
    public String ruanzuo;
    public String yingwoshang;
    public String yingwoxia;
    public String yingzuo;
    public String yingwozhong;
    /**
     * Null until assigned, since nothing here creates the list, so readers must check it before
     * iterating.
     */
    public List<Station> stationList;
}
