/*
 * Shows three offer-wall entry rows, opens the matching third-party offer wall for the current
 * user when one is tapped, and fills in point totals fetched from a server. onCreateView looks up
 * the views, copies the user id from MainUIUser.useruid and registers this fragment as the click
 * listener for the row containers. Each onStart runs GetAndUpdateInteWall, which builds a
 * main-thread Handler and then starts a background thread. That thread calls UpdateAPP and posts
 * each result as a Message whose what code picks the view to update. The handler field is shared
 * by both query methods, and each one replaces it before starting its thread.
 */
package com.pelremex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.dow.android.DOW;

import com.baidu.mobads.appoffers.OffersManager;
import com.pelremex.R;
import com.pelremex.utils.UpdateAPP;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.sellevo.dr.sdk.DRSdk;

import net.youmi.android.listener.Interface_ActivityListener;
import net.youmi.android.offers.OffersBrowserConfig;

public class MainUIIntegralWall extends Fragment implements View.OnClickListener {

	public static String webTitle;
	private ViewGroup dianle, duomen, youmi, dianru, backbar;

	/**
	 * Static, so the last enable result is shared by every instance of this fragment; it is set
	 * from the Boolean carried in a QUERY_INTEGRALWALL_ENABLE message.
	 */
	private static Boolean IntegralFalg = false;
	private ViewGroup IntegralDisable, IntegralEnable;
	private Handler handler = null;
	protected int YoumiPoint = 0;
	protected int DomobPoint = 0;
	protected int BaiduPoint = 0;
	private TextView tv_YoumiPoints, tv_DomobPoints, tv_BaiduPoints;
	private ViewGroup baiduViewGroup;

	/**
	 * Message what codes: 0 carries the enable result, while 1 to 3 are both the wall code sent to
	 * postServerQueryIntegral and the value the handler uses to pick which TextView to fill.
	 */
	public final static int QUERY_INTEGRALWALL_ENABLE = 0;
	public final static int YOUMI_INTEGRALWALL_CODE = 1;
	public final static int DOMOB_INTEGRALWALL_CODE = 2;
	public final static int BAIDU_INTEGRALWALL_CODE = 3;
	/**
	 * Sent with the matching wall code to postServerQueryIntegral; MainUIIntegralWall2 reuses the
	 * first two for its rows.
	 */
	public final static String YOUMI_APP_ID = "YOUR_YOUMI_APP_ID";
	public final static String DOMOB_APP_ID = "YOUR_DOMOB_APP_ID";
	public final static String BAIDU_APP_ID = "YOUR_BAIDU_APP_ID";

	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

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
		view = inflater.inflate(R.layout.main_integralwall2, null);
		thisContext = this.getActivity();
		// Copied once per view creation, so every wall call and points query in this fragment uses
		// the id held at that moment.
		UserID=MainUIUser.useruid;
		tv_YoumiPoints = (TextView) view.findViewById(R.id.tv_youmi_point);
		tv_DomobPoints = (TextView) view.findViewById(R.id.tv_domob_point);
		tv_BaiduPoints = (TextView) view.findViewById(R.id.tv_baidu_point);
		IntegralEnable = (ViewGroup) view.findViewById(R.id.intergral_enable);
		IntegralDisable = (ViewGroup) view.findViewById(R.id.intergral_disable);
		IntegralEnable.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// 有米积分墙
		youmi = (ViewGroup) view.findViewById(R.id.intergral_wall_youmi);
		youmi.setOnClickListener(this);
		duomen = (ViewGroup) view.findViewById(R.id.intergral_wall_domen);
		duomen.setOnClickListener(this);
		baiduViewGroup = (ViewGroup) view
				.findViewById(R.id.intergral_wall_baidu);
		baiduViewGroup.setOnClickListener(this);

		// Runs on every onCreateView, including each time the fragment's view is rebuilt.
		DRSdk.initialize(thisContext, true, "");
		return view;
	}

	

	@Override
	public void onClick(View view) {

		// Logo ids and row ids share a case, so either view opens the same wall.
		switch (view.getId()) {
		
		
		// 跳转到多盟
		case R.id.wall_domob_logo:
		case R.id.intergral_wall_domen:
			// The user id is set on the DOW instance first, then openOfferWall shows that same
			// instance.
			DOW.getInstance(thisContext).setUserId(UserID);
			openOfferWall();

			break;
		// 跳转到有米
		case R.id.wall_youmi_logo:
		case R.id.intergral_wall_youmi:
			net.youmi.android.offers.OffersManager.getInstance(thisContext).setCustomUserId(UserID);
			// onAppLaunch comes before showOffersWall and is paired with onAppExit in the
			// listener, which runs when the wall's activity is destroyed.
			net.youmi.android.offers.OffersManager.getInstance(thisContext).onAppLaunch();
			OffersBrowserConfig.setPointsLayoutVisibility(false);

			net.youmi.android.offers.OffersManager.getInstance(thisContext).showOffersWall(
					new Interface_ActivityListener() {

						@Override
						public void onActivityDestroy(Context context) {
							net.youmi.android.offers.OffersManager.getInstance(context).onAppExit();
							Toast.makeText(context, "全屏积分墙退出了",
									Toast.LENGTH_SHORT).show();
						}

					});
			break;
		// 跳转到百度积分墙
		case R.id.wall_baidu_logo:
		case R.id.dianru:
		case R.id.intergral_wall_baidu:
			// The user name is set before the wall is shown; OpenBaiduIntegralWall in
			// MainUIIntegralWall2 uses the same place id.
			OffersManager.setUserName(thisContext, UserID);
			OffersManager.showOffersWithPlaceId(thisContext, "2013014");
			break;
		default:
			break;

		}

	}

	

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning from a wall's activity re-queries the points.
		GetAndUpdateInteWall();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 打开多盟积分墙
	private void openOfferWall() {
		DOW.getInstance(thisContext).show(thisContext);
	}

	/**
	 * Each call builds a fresh Handler on the calling thread, which is the main thread when called
	 * from onStart, so handleMessage may touch views; the blocking server queries then run on a
	 * new thread.
	 */
	private void GetAndUpdateInteWall() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// The first two queries run one after the other, and each result is posted as soon
				// as its call returns.
				Message YoumiMessage = new Message();
				YoumiMessage.what = YOUMI_INTEGRALWALL_CODE;
				YoumiMessage.obj = UpdateAPP.postServerQueryIntegral(UserID,
						YOUMI_INTEGRALWALL_CODE, YOUMI_APP_ID);
				handler.sendMessage(YoumiMessage);

				Message DomobMessage = new Message();
				DomobMessage.what = DOMOB_INTEGRALWALL_CODE;
				DomobMessage.obj = UpdateAPP.postServerQueryIntegral(UserID,
						DOMOB_INTEGRALWALL_CODE, DOMOB_APP_ID);
				handler.sendMessage(DomobMessage);

				// 百度积分和启用状态只查询，不发送给界面
				Message BaiduMessage = new Message();
				BaiduMessage.what = BAIDU_INTEGRALWALL_CODE;
				BaiduMessage.obj = UpdateAPP.postServerQueryIntegral(UserID,
						BAIDU_INTEGRALWALL_CODE, BAIDU_APP_ID);
				Message IntegralWallEnableMessage = new Message();
				IntegralWallEnableMessage.what = QUERY_INTEGRALWALL_ENABLE;
				IntegralWallEnableMessage.obj = UpdateAPP
						.postServerQueryTotalMoney(UserID);
			}

		};
		try {

			// Assigned before the thread starts because run() reads this field when it posts.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case QUERY_INTEGRALWALL_ENABLE:
						// The cast needs obj to be a Boolean, and unboxing it in the if needs it
						// to be non-null.
						IntegralFalg = (Boolean) msg.obj;
						if (IntegralFalg) {
							IntegralEnable.setVisibility(View.VISIBLE);
							IntegralDisable.setVisibility(View.GONE);
						} else {
							IntegralEnable.setVisibility(View.GONE);
							IntegralDisable.setVisibility(View.VISIBLE);
						}
						break;
					case YOUMI_INTEGRALWALL_CODE:
						// msg.obj is whatever postServerQueryIntegral returned, shown through
						// toString().
						tv_YoumiPoints.setText(msg.obj.toString());
						break;
					case DOMOB_INTEGRALWALL_CODE:
						tv_DomobPoints.setText(msg.obj.toString());
						break;
					case BAIDU_INTEGRALWALL_CODE:
						tv_BaiduPoints.setText(msg.obj.toString());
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
	
	/**
	 * Follows the same handler-then-thread order as GetAndUpdateInteWall, but runs and handles
	 * only the enable query; it also replaces the shared handler field.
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
