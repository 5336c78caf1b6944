/*
 * Builds offer-wall rows at run time from integralData entries. Each row shows a reward figure
 * drawn from a random generator seeded by the day of the month and opens its wall through its own
 * click listener. Rows in IntegralData go into IntegralGroup and rows in IntegralPartData go into
 * IntegralPartGroup, in list order. On each onStart, GetAndUpdateInteWall queries points for every
 * IntegralData row on a background thread, then posts the results followed by the enable result to
 * a main-thread Handler. The handler maps each message's what back to a list position and updates
 * that row's point text.
 */
package com.pelremex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dow.android.DOW;

import com.datouniao.AdPublisher.AppConfig;
import com.datouniao.AdPublisher.AppConnect;
import com.pelremex.R;
import com.pelremex.utils.UpdateAPP;

import java.util.ArrayList;
import java.util.Random;

import net.youmi.android.listener.Interface_ActivityListener;
import net.youmi.android.offers.OffersBrowserConfig;
import net.youmi.android.offers.OffersManager;

public class MainUIIntegralWall2 extends Fragment implements View.OnClickListener {

	public static String webTitle;
	private ViewGroup  backbar;
	private ViewGroup  IntegralGroup,IntegralPartGroup;

	/**
	 * Static, so it is shared by all instances; it is set from the Boolean in a what-0 message.
	 */
	private static boolean IntegralFalg = false;
	private ViewGroup IntegralDisable, IntegralEnable;
	private Handler handler = null;
	public final static int QUERY_INTEGRALWALL_ENABLE = 0;

	/**
	 * Filled in onCreateView; a row's list position decides both its display order and the message
	 * what (position plus one) used for its points.
	 */
	ArrayList<integralData> IntegralData;
	ArrayList<integralData> IntegralPartData;

	private View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private Context thisContext;
	String shareurl;
	String UserID;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 指定要用哪个xml Layout
		view = inflater.inflate(R.layout.main_integralwall4, null);
		thisContext = this.getActivity();
		UserID=MainUIUser.useruid;

		IntegralEnable = (ViewGroup) view.findViewById(R.id.intergral_enable);
		IntegralDisable = (ViewGroup) view.findViewById(R.id.intergral_disable);
		IntegralGroup = (ViewGroup) view.findViewById(R.id.integral_wall_group);
		IntegralEnable.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		IntegralDisable.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		IntegralPartGroup =(ViewGroup)view.findViewById(R.id.integral_wall_part_group);
		IntegralData = new ArrayList<integralData>();
		IntegralPartData = new ArrayList<integralData>();
		Integer i = 0;

		// 以当天日期为种子，同一天显示的金额不变
		Time t = new Time();
		t.setToNow();
		int day = t.monthDay;
		// monthDay runs from 1 to 31, so the same figures reappear on the same day number of every
		// month, and each nextInt(100) + 300 gives a value from 300 to 399.
		Random ran = new Random(day);
		
		Integer MaxMoney = ran.nextInt(100) + 300;
		IntegralData.add(new integralData(thisContext, R.drawable.integralwall,
				"推荐应用体验一", MaxMoney.toString(), "0", 3, "YOUR_DATOUNIAO_APP_ID",
				OpenDatuIntegralWall));
		// Draws are used in order: row one takes the first, this second draw is overwritten by the
		// third, which row two shows, row three takes the fourth, and the part row takes the
		// fifth.
		MaxMoney = ran.nextInt(100) + 300;
		Integer NewMoney = ran.nextInt(100) + 300;
		MaxMoney=NewMoney;
		IntegralData.add(new integralData(thisContext, R.drawable.integralwall,
				"推荐应用体验二", MaxMoney.toString(), "0", 1, MainUIIntegralWall.YOUMI_APP_ID,
				OpenYomiIntegralWall));
		MaxMoney = ran.nextInt(100) + 300;
		IntegralData.add(new integralData(thisContext, R.drawable.integralwall,
				"推荐应用体验三", MaxMoney.toString(), "0", 2, MainUIIntegralWall.DOMOB_APP_ID,
				OpenDomobIntegralWall));
		
        MaxMoney = ran.nextInt(100) + 300;
		IntegralPartData.add(new integralData(thisContext, R.drawable.integralwall,
				"推荐应用体验一", MaxMoney.toString(), "0", 3, "YOUR_DATOUNIAO_APP_ID",
				OpenDatuIntegralWall));
		NewMoney = ran.nextInt(100) + 300;
		MaxMoney=NewMoney;

		// Each row's IntegralBar view is added here, so list order is also the on-screen order.
		for (integralData tid : IntegralData) {
			IntegralGroup.addView(tid.IntegralBar);
		}
		for (integralData tid : IntegralPartData) {
			IntegralPartGroup.addView(tid.IntegralBar);
		}

		return view;
	}

	/**
	 * thisContext and UserID are read when a row is tapped, not when these fields are built, so
	 * they hold the values last set in onCreateView or GetAndUpdateInteWall.
	 */
	View.OnClickListener OpenYomiIntegralWall = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			OffersManager.getInstance(thisContext).setCustomUserId(UserID);
			// onAppLaunch comes before the wall is shown and is paired with onAppExit when the
			// wall's activity is destroyed.
			OffersManager.getInstance(thisContext).onAppLaunch();
			OffersBrowserConfig.setPointsLayoutVisibility(false);

			OffersManager.getInstance(thisContext).showOffersWall(
					new Interface_ActivityListener() {

						@Override
						public void onActivityDestroy(Context context) {
							OffersManager.getInstance(context).onAppExit();
						}

					});
		}

	};

	View.OnClickListener OpenDomobIntegralWall = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The user id is set on the DOW instance before that same instance is shown.
			DOW.getInstance(thisContext).setUserId(UserID);
			DOW.getInstance(thisContext).show(thisContext);

		}

	};

	View.OnClickListener OpenDatuIntegralWall = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A new AppConfig is built on every tap and passed to AppConnect.getInstance before
			// ShowAdsOffers is called.
			AppConfig appconfig = new AppConfig();
			appconfig.setAppID("YOUR_DATOUNIAO_APP_ID");
			appconfig.setSecretKey("YOUR_DATOUNIAO_SECRET_KEY");
			appconfig.setCtx(thisContext);
			appconfig.setClientUserID(UserID);
			AppConnect.getInstance(appconfig).ShowAdsOffers();
		}

	};

	View.OnClickListener OpenBaiduIntegralWall = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Makes the same calls with the same place id as the intergral_wall_baidu case in
			// MainUIIntegralWall.
			com.baidu.mobads.appoffers.OffersManager.setUserName(thisContext, UserID);
			com.baidu.mobads.appoffers.OffersManager.showOffersWithPlaceId(thisContext, "2013014");

		}

	};

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so points are re-queried after returning from a wall.
		GetAndUpdateInteWall();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void GetAndUpdateInteWall() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Starts at 1 because what 0 is QUERY_INTEGRALWALL_ENABLE; the what is the row's
				// list position plus one, not its wall code, so the first row, which has wall code
				// 3, posts what 1.
				int i = 1;
				for (integralData tid : IntegralData) {
					Message tMessage = new Message();
					tMessage.what = i++;
					// Each row's own wall code and app id decide what the server is asked for.
					tMessage.obj = UpdateAPP.postServerQueryIntegral(UserID,
							tid.INTEGRALWALL_CODE, tid.INTEGRALWALL_APP_ID);
					handler.sendMessage(tMessage);
				}

				// Sent last through the same handler, so the enable result is handled after every
				// row's points.
				Message IntegralWallEnableMessage = new Message();
				IntegralWallEnableMessage.what = QUERY_INTEGRALWALL_ENABLE;
				IntegralWallEnableMessage.obj = UpdateAPP
						.postServerQueryTotalMoney(UserID);
				handler.sendMessage(IntegralWallEnableMessage);
			}

		};
		try {

			// Built on the calling main thread before the worker starts, since run() posts through
			// this field and handleMessage updates views.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == QUERY_INTEGRALWALL_ENABLE) {
						// obj must be a non-null Boolean for the cast and the unboxing in the if.
						IntegralFalg = (Boolean) msg.obj;
						if (IntegralFalg) {
							IntegralEnable.setVisibility(View.VISIBLE);
							IntegralDisable.setVisibility(View.GONE);
						} else {
							IntegralEnable.setVisibility(View.GONE);
							IntegralDisable.setVisibility(View.VISIBLE);
						}
					} else {
						// Case 1 also updates IntegralPartData's row, which repeats row one's wall.
						// Case 4 reads IntegralData.get(3) and IntegralPartData.get(1), which do
						// not exist. The resulting index exceptions, and any null obj, are swallowed
						// here, so a bad message changes nothing.
						try {
							switch (msg.what) {
							case 1:
								IntegralData.get(0).IntegralBar
										.setPointTextViewText(msg.obj
												.toString());
								IntegralPartData.get(0).IntegralBar
								.setPointTextViewText(msg.obj
										.toString());
								break;
							case 2:
								IntegralData.get(1).IntegralBar
										.setPointTextViewText(msg.obj
												.toString());
								break;
							case 3:
								IntegralData.get(2).IntegralBar
										.setPointTextViewText(msg.obj
												.toString());
								break;
							case 4:
								IntegralData.get(3).IntegralBar
										.setPointTextViewText(msg.obj
												.toString());
								IntegralPartData.get(1).IntegralBar
								.setPointTextViewText(msg.obj
										.toString());
								break;
							default:
								break;
							}
						} catch (Exception e) {

						}

					}

				}
			};
			// Re-read on every start, so queries and later taps use the current
			// MainUIUser.useruid; it is set before the thread starts because run() reads it.
			UserID=MainUIUser.useruid;
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs only the enable query, using the same handler-then-thread order, and replaces the
	 * shared handler field.
	 */
	private void IntegralWallDispaly() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Message IntegralWallEnableMessage = new Message();
				IntegralWallEnableMessage.what = QUERY_INTEGRALWALL_ENABLE;
				IntegralWallEnableMessage.obj = UpdateAPP
						.postServerQueryTotalMoney(UserID);
				handler.sendMessage(IntegralWallEnableMessage);
			}

		};
		try {

			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case QUERY_INTEGRALWALL_ENABLE:
						IntegralFalg = (Boolean) msg.obj;
						if (IntegralFalg) {
							IntegralEnable.setVisibility(View.VISIBLE);
							IntegralDisable.setVisibility(View.GONE);
						} else {
							IntegralEnable.setVisibility(View.GONE);
							IntegralDisable.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
					}

				}
			};
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
