/*
 * Collects feedback text and a phone number, sends them as URL-encoded query parameters of an HTTP
 * GET, and closes the screen after a successful reply. onClick builds the URL and hands it to
 * HttpEngine together with the handler and the message code. The handler checks the "done" flag
 * and the response bytes in obj[1] before showing the success toast.
 */
package mitaza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mitaza.control.MBottomBar;
import mitaza.engine.HttpEngine;
import mitaza.res.SResources;

public class FeedBack extends Activity implements View.OnClickListener {
	/**
	 * The same code is passed to begineGet and matched in the handler's switch.
	 */
	private static final int MSGWHAT_FEEDBACK = 1;

	private EditText et_content;
	private EditText et_phonenum;
	
	private Button btn_back;
	private Button btn_submit;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedbackmain);
		initControl();
	}
	
	private void initControl(){
		initTitle();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(MBottomBar.MENU_MORE, false);
		}
		
		et_content = (EditText) findViewById(R.id.content);
		et_phonenum	= (EditText) findViewById(R.id.phonenum);
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_more_feedback);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_submit = (Button) view.findViewById(R.id.btn_right);
		TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
		
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_feedback);
		btn_submit.setText(R.string.title_btn_submit);
		
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	
	 Handler handler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case MSGWHAT_FEEDBACK:
					boolean isDone = msg.getData().getBoolean("done");
					// A reply that is not done leaves the screen open, so the user can submit
					// again.
					if (!isDone)
						break;
					Object[] obj = (Object[]) msg.obj; 
					// The response body is read from the second slot of the object array; if it is
					// null, the screen stays open and no message is shown.
					byte[] bt1 = (byte[])obj[1];
					if (bt1 == null)
						return;
					Toast.makeText(FeedBack.this, "您的反馈意见已经提交成功", Toast.LENGTH_SHORT).show();
					FeedBack.this.finish();
				}
			}
		};

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			FeedBack.this.finish();
		} else if (v == btn_submit) {
			String content = String.valueOf(et_content.getText());
			String phonenum = String.valueOf(et_phonenum.getText());
			String url = SResources.HOST_NAME + "/trans/huodong/feedback.html";
			try {
				// Encoding keeps characters such as '&' or spaces from breaking the query: "a&b"
				// is sent as "a%26b". Empty fields are not checked and go out as empty parameters.
				url += "?content=" + URLEncoder.encode(content, "UTF-8")
						+ "&mobile="
						+ URLEncoder.encode(phonenum, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
			HttpEngine.getHttpEngine().begineGet(url,
					MSGWHAT_FEEDBACK, handler, FeedBack.this, true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
   
}
