/*
 * Runs an HTTP POST off the main thread and passes the parsed JSON to the caller's PostRunnable on
 * the main thread. If the request or the parsing throws, the callback gets null.
 */
package com.cylavan.banma.net;

import android.os.AsyncTask;
import android.util.Log;

import com.cylavan.banma.utils.Ld;

import java.util.Map;

import org.json.JSONObject;

public class AsyncHttpClient extends AsyncTask<Map<String, String>, Void, JSONObject>
{
	private String url;
	private PostRunnable postRun;

	public AsyncHttpClient(String url, PostRunnable postRun)
	{
		this.url = url;
		this.postRun = postRun;
	}

	@Override
	protected JSONObject doInBackground(Map<String, String>... params)
	{
		JSONObject json = null;
		Map<String, String> Params = null;
		Map<String, String> Headers = null;
		if (params != null)
		{
			// One map is the form parameters. Two maps are the parameters and then the headers.
			// Any other count posts with neither.
			if (params.length == 1)
				Params = params[0];
			else if (params.length == 2)
			{
				Params = params[0];
				Headers = params[1];
			}
		}
		try
		{
			String result = HttpUtils_2.post(url, Headers, Params);
			
			Log.i("zq", "---------------");
			Log.i("zq", result);
			Ld.d(url + "请求返回值：", result);
			// The whole response is lowercased before parsing, so keys and values arrive in lower
			// case.
			json = new JSONObject(result.toLowerCase());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(JSONObject result)
	{
		postRun.run(result);
	}

	public interface PostRunnable
	{
		void run(JSONObject json);
	}

}
