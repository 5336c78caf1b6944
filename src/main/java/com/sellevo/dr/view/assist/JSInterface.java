package com.sellevo.dr.view.assist;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.sellevo.dr.command.ActionRunner;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.HtmlView;

public class JSInterface {

	HtmlView host = null;

	public JSInterface(HtmlView host) {
		this.host = host;
	}

	/**
	 * The work is posted to the view's thread. From KitKat on, evaluateJavascript runs the
	 * "javascript:" string; older versions load it as a URL.
	 */
	private void runOnUi(final String script) {
		this.host.post(new Runnable() {

			@Override
			public void run() {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
				{
					host.evaluateJavascript(script, null);
				}else
					host.loadUrl(script);
			}
		});
	}

	public void exec(String json) {

		// If decoding fails, the failure is only logged and the raw string is used as is.
		try {
			json = URLDecoder.decode(json, "UTF-8");
		} catch (Exception e) {
			Log.d("exec", e.toString());
		}

		if (json.startsWith("drsdk://action")) {
			// Drops the 14-character prefix plus one more character, leaving the JSON array text.
			json = json.substring(15);
		} else if (json.startsWith("drsdk://data")) {
			String[] urlParts = json.split("//");
			String request = urlParts[1];
			String[] requestParts = request.split("/");
			String valuePath = requestParts[0];
			String callback = requestParts[1];
			String[] pathParts = valuePath.split("\\.");

			String type = pathParts[1];
			String value = pathParts[2];
			value = value.replaceAll("#", "\\.");
			// marker character handed to the expression resolver
			int symbol = 0;
			// Any type other than sdk, data or view returns without calling back.
			if (type.equals("sdk")) {
				symbol = 35;
			} else if (type.equals("data")) {
				symbol = 36;
			} else if (type.equals("view")) {
				symbol = 64;
			} else {
				return;
			}

			Object obj = this.host.getLoader().resolveExpression(value, (char)symbol, this.host);
			if (obj != null) {

				String vstr = obj.toString();
				// A null or empty result sends nothing, so the page callback is not called.
				if (!DRUtil.isEmpty(vstr)) {
					try {
						// Form URL encoding turns spaces into '+' and percent-encodes quotes
						// inside the single-quoted argument.
						vstr = URLEncoder.encode(vstr, "UTF-8");
						String script = "";
						script += "javascript:";
						script += callback;
						script += "('";
						script += vstr;
						script += "')";
						runOnUi(script);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}

			}

			return;
		} else {
			return;
		}

		List list = null;
		try {
			// Malformed JSON ends the request silently.
			JSONArray array = new JSONArray(json);
			list = DRUtil.toList(array);
		} catch (JSONException e) {
			return;
		}

		ArrayList<ActionItem> actionItemList = new ArrayList<ActionItem>();
		for (Object object : list) {
			// Each element must be a list; empty lists yield null and are skipped.
			ActionItem actionItem = ViewBuilder.toActionItem((ArrayList) object);
			if (actionItem != null) {
				actionItemList.add(actionItem);
			}
		}

		ActionRunner runner = ActionRunner.create(this.host, actionItemList);
		if (runner != null) {
			runner.restart();
		}

	}
}
