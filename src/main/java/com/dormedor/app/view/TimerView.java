/*
 * A countdown label that, once started, refreshes once a second until an end time given in epoch
 * seconds. A java.util.Timer thread posts an empty message every 1000 ms, and the Handler created
 * with the view runs setText on the thread that built the view, where the TextView can be changed.
 * When the end time is reached, setText stops the timer and shows a fixed ended text.
 */
package com.dormedor.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormedor.app.R;

import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class TimerView extends LinearLayout {

	private Context context;
	private TextView text;
	private ImageView img;
	/**
	 * Epoch seconds, compared with currentTimeMillis()/1000.
	 */
	private long end_time;
	/**
	 * Prefix placed before the remaining-time text; empty by default.
	 */
	private String pre = "";
	private Timer timer;
	
	private Handler handler = new Handler(){
		@Override  
        public void handleMessage(Message msg)   {     
			setText();
        }
	};

	public TimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.timer_view,this);
		text = (TextView)view.findViewById(R.id.timer_view_text);
		img = (ImageView)view.findViewById(R.id.timer_view_img);
	}
	
	public void hideImg() {
		img.setVisibility(View.GONE);
	}
	
	public void setColor(int _color){
		text.setTextColor(_color);
	}
	
	public void setPre(String _pre){
		pre = _pre;
	}

	/**
	 * Only the first call after construction or after stop takes effect, so a new end time is
	 * ignored while a timer runs. The first tick fires with zero delay.
	 */
	public void start(long _end_time){
		if(timer==null){
			
			timer = new Timer();
			end_time = _end_time;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, 0, 1000);
		}
		
	}
	
	public void stop(){
		if(timer!=null){
			timer.cancel();
			// Clearing the field lets start create a new Timer, because a cancelled Timer cannot
			// schedule again.
			timer=null;
		}
	}

	private void setText(){
		// Sets the JVM-wide default time zone on every tick, so other date formatting in the
		// process sees this zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));  
		long now_time = System.currentTimeMillis()/1000;
		
		if(now_time<end_time){
			long t = end_time - now_time;
			
			// Example: t = 90061 gives d 1, h 25 % 24 = 1, m 1501 % 60 = 1 and s 1, each shown as
			// 01.
			int d = (int) Math.floor(t/60/60/24);
			int h = (int) Math.floor(t/60/60%24);
			int m = (int) Math.floor(t/60%60);
			int s = (int) Math.floor(t%60);
			
			text.setText(pre+"剩"+formatDate(d)+"天"+formatDate(h)+"时"+formatDate(m)+"分"+formatDate(s)+"秒");
			
		}else{
			stop();
			text.setText("已结束");
		}
		
		
	}
	
	private String formatDate(int t){
		// Pads single digits, so 5 becomes 05 and 12 stays 12; t is never negative here, since
		// setText calls this only while time remains.
		return t<10?"0"+t:t+"";
	}
	

}
