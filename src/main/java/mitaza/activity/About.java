/*
 * Shows the about screen: onCreate inflates the layout and calls initControl, which sets up the
 * shared title bar so only its back button is shown and working, passes MENU_MORE to the bottom
 * bar, and fills the version text from SResources.K_VERSION.
 */
package mitaza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import mitaza.control.MBottomBar;
import mitaza.res.SResources;

public class About extends Activity implements View.OnClickListener {
	
	private TextView txt_title;
	private Button btn_back,btn_search;
	private TextView txt_v;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initControl();
	}

	private void initControl() {
		initTitle();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		// The bottom bar is looked up defensively, so a layout without it still works.
		if (mb != null) mb.setParent(MBottomBar.MENU_MORE, false);
		txt_v = (TextView) findViewById(R.id.txt_v);
		txt_v.setText(SResources.K_VERSION);
	}
	
	private void initTitle() {
		View view = findViewById(R.id.inc_more_about);
		btn_back = (Button)view.findViewById(R.id.btn_left);	
		btn_search = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);		
		txt_title.setText(R.string.title_txt_about);
		// INVISIBLE rather than GONE keeps the button's space in the title bar layout.
		btn_search.setVisibility(Button.INVISIBLE);
		btn_back.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so it is the only click handled.
		if (v==btn_back)
		{
			this.finish();
		}
	}
}
