/*
 * Shows a floating weather card built on BaseFloatWindowView. The constructor inflates the layout,
 * reads its fixed size, centres the card horizontally and places it at a third of the screen
 * height before calling initWindow. The close icon removes the window through MyWindowManager, and
 * initWidgets fills the text views from the stored Weather.
 */
package com.zalneren.pet.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.pet.R;
import com.zalneren.pet.bean.Weather;
import com.zalneren.pet.manager.MyWindowManager;

public class FloatWindowShowWeather extends BaseFloatWindowView {
	private TextView tv_city,tv_time,tv_weather,tv_nowtemp,tv_wind,tv_sun;
	private ImageView img_close;
	private Weather weather;
	public FloatWindowShowWeather(Context context,Weather weather) {
		super(context);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_window_show_weather, this);
		View view = findViewById(R.id.ll_show_weather);
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		
		// With screenW 1080 and viewWidth 600, startX is 240; with screenH 1920, startY is 640.
		startX = (screenW - viewWidth) / 2;
		startY = screenH / 3;
		// Stored before initWindow is called.
		this.weather= weather;
		super.initWindow();
	}

	@Override
	public void findViewById() {
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_weather = (TextView) findViewById(R.id.tv_weather);
		tv_nowtemp = (TextView) findViewById(R.id.tv_nowtemp);
		tv_wind = (TextView) findViewById(R.id.tv_wind);
		tv_sun = (TextView) findViewById(R.id.tv_sun);
		img_close = (ImageView) findViewById(R.id.img_close);
		img_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyWindowManager.getInstance().removeBaseViewWindow();
				
			}
		});
	}


	@Override
	public void initWidgets() throws Exception {
		initData();
	}

	public void setWeather(Weather weather) {
		// Only stores the value; the text shown changes only when initData runs again.
		this.weather = weather;
	}

	/**
	 * 加载天气信息
	 */
	private void initData(){
		// A null weather leaves every text view as inflated; tv_time and tv_sun are never set
		// here.
		if(weather != null){
			tv_city.setText(weather.getCity());
			tv_weather.setText(weather.getWeather()+","+weather.getL_tmp()+"℃-"+weather.getH_tmp()+"℃");
			tv_nowtemp.setText(weather.getTemp()+"℃");
			tv_wind.setText(weather.getWD()+","+weather.getWS());
		}
	}
}
