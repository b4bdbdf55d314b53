/*
 * Runs one network call per instance for a fixed NetWorkAction, either as a form POST through
 * Apache HttpClient or as a GET through HttpURLConnection, each on a new background thread. The
 * worker thread never calls the listener itself. It wraps the body or an error text in a Message
 * and sends it to the instance's Handler, which runs on the thread that created this object. POST
 * bodies become a Bean, GET bodies stay raw strings, and failures only show a toast.
 * RequestTracker.executeRequest runs before a request and hideLoadingIfDone after each handled message.
 */
package com.xy.common.xysdk.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is whatever the listener expects; results are cast unchecked, so a POST listener receives a
 * Bean and a GET listener a String.
 */
public class XYHttpUtils<PersistentCookieStore, T> {

	public static final int CONNECT_TIME_OUT = 20*1000;	// 连接超时
	public static final int READ_TIME_OUT = 20*1000;	// 读取数据超时

	/**
	 * Receives successful results only; it is never called for FAILED_MSG.
	 */
	private ResultListener<T> mListener = null;
	
	/**
	 * Its functionName is appended to every request URL, and it is passed back to the listener to
	 * identify the call.
	 */
	private NetWorkAction action = null;
	
	public XYHttpUtils(ResultListener<T> listener, NetWorkAction action) {
		this.action = action;
		this.mListener = listener;
	}
	
	public static final String HOST = "http://api.example";
	
	public static final int SUCCESS_POST_MSG  = 1;
	public static final int SUCCESS_GET_MSG  = 2;
	
	public static final int FAILED_MSG  = 3;
	
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
			{
			case SUCCESS_POST_MSG:
			{
				// Fields are filled in the order ret, msg, data. If the JSON is invalid or a key
				// is missing, the exception is only printed and the listener still gets the Bean
				// with whatever was set before the failure.
				String data = (String) msg.obj;
				Logger.d("xy", "data:"+data);
				Bean result = new Bean();
				try {
					JSONObject jObj = new JSONObject(data);
					result.setRet(jObj.getInt("ret"));
					result.setMsg(jObj.get("msg").toString());
					result.setData(jObj.get("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mListener.onResult(action, (T)result);
				break;
			}
			case SUCCESS_GET_MSG:
			{
				mListener.onResult(action, (T)msg.obj);
				break;
			}
			case FAILED_MSG:
			{
				// An empty error text falls back to the fixed timeout message; the toast reads
				// AppGlobals.appContext, so it has to be set before a failure arrives.
				Toast.makeText(AppGlobals.appContext, StringUtils.isEmpty(msg.obj.toString()) ? "网络连接超时..." : msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
			}

			// Runs for every message code, closing the tracking started by executeRequest whatever
			// the outcome.
			RequestTracker.hideLoadingIfDone();
		}
	};

	// POST请求
	public void doPostRequest(String url, Map<String, String> paramsMap, boolean showRequest)
	{
		// With showRequest false the request is sent without being registered in RequestTracker.
		if (showRequest)
		{
			RequestTracker.executeRequest(action);
		}
		doPost(url, paramsMap);
	}
	
	public void doPostRequest(String url, Map<String, String> paramsMap)
	{
		RequestTracker.executeRequest(action);
		doPost(url, paramsMap);
	}

	private void doPost(final String url, final Map<String, String> paramsMap)
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try {
					// With an empty url or a null map nothing is sent; message 0 only ends the tracking.
					if (StringUtils.isEmpty(url) || paramsMap == null)
					{
						handler.sendEmptyMessage(0);
					}
					else
					{
						Iterator iter = paramsMap.entrySet().iterator();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						while (iter.hasNext()) {
							@SuppressWarnings("rawtypes")
							Map.Entry entry = (Map.Entry) iter.next();

							params.add(new BasicNameValuePair((String) entry.getKey(), (String) entry.getValue()));
						}

						HttpClient httpClient = new DefaultHttpClient();
						// 设置超时时间
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIME_OUT);
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, READ_TIME_OUT);

						// The endpoint is the base url followed directly by the action's function
						// name.
						HttpPost httpPost = new HttpPost(url + action.functionName);

						// An empty map still sends the POST, only without a form body.
						if (!params.isEmpty())
						{
							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
							httpPost.setEntity(entity);
						}

						HttpResponse response = httpClient.execute(httpPost);

						Message msg;
						// Any status other than 200, including other 2xx codes, is reported as a
						// failure with the code in its text.
						if (response.getStatusLine().getStatusCode() == 200)
						{
							HttpEntity resEntity = response.getEntity();
							// Without a body the listener gets nothing; message 0 only ends the tracking.
							if (resEntity == null)
							{
								handler.sendEmptyMessage(0);
								return;
							}

							InputStream inputStream = resEntity.getContent();

							BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
							StringBuilder sb = new StringBuilder();
							String line = "";
							// readLine drops line breaks, so a multi-line body is joined into one
							// line before trimming; the text is decoded as UTF-8.
							while ((line = reader.readLine()) != null)
							{
								sb.append(line);
							}
							final String data = sb.toString().trim();

							msg = new Message();
							msg.what = SUCCESS_POST_MSG;
							msg.obj = data;
							handler.sendMessage(msg);
						}
						else 
						{
							Logger.e("xy","code:"+response.getStatusLine().getStatusCode()+","+response);

							msg = new Message();
							msg.what  = FAILED_MSG;
							msg.obj = "http connet failed:"+response.getStatusLine().getStatusCode();
							handler.sendMessage(msg);
						
						}
					}
				}
				catch (UnsupportedEncodingException e) {
					// Each caught exception type becomes a FAILED_MSG whose text names the type
					// and its message, so the user sees it in the toast.
					Message msg = new Message();
					msg.what  = FAILED_MSG;
					msg.obj = "http connet failed UnsupportedEncodingException:"+e.getMessage();
					handler.sendMessage(msg);
				}
				catch (IllegalStateException e) {
					Message msg = new Message();
					msg.what  = FAILED_MSG;
					msg.obj = "http connet failed IllegalStateException:"+e.getMessage();
					handler.sendMessage(msg);
				}
				catch (IOException e) {
					Message msg = new Message();
					msg.what  = FAILED_MSG;
					msg.obj = "http connet failed IOException:"+e.getMessage();
					handler.sendMessage(msg);
				}
			}
		}).start();

	}
	    
	public void doGetRequest(final String url, final HashMap<String, String> paramsMap)
	{
		
		// Returns before tracking when the url is empty or there are no parameters, so a GET
		// always carries at least one pair.
		if (StringUtils.isEmpty(url) || paramsMap == null || paramsMap.size() == 0)
			return;
		final StringBuffer urlBuilder = new StringBuffer();

		urlBuilder.append(url);
		urlBuilder.append(action.functionName);

		Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator();

		// 转换提交数据格式
		while (true)
		{
			// '&' is appended before checking for another entry, so the loop always leaves one
			// trailing '&'. With base U, function f and pairs a=1, b=2 in the map's iteration
			// order it builds Uf&a=1&b=2&, which the next step trims to Uf&a=1&b=2.
			urlBuilder.append("&");

			if (!iterator.hasNext())
				break;

			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iterator.next();

			urlBuilder.append(entry.getKey()).append("=").append(Uri.encode(String.valueOf(entry.getValue())));
		}

		// 确保 url 的最后不是 "&" 字符
		if (urlBuilder.lastIndexOf("&") == urlBuilder.length() - 1)
			urlBuilder.deleteCharAt(urlBuilder.length() - 1);

		// Tracking starts only once the URL is built, so the early return above never leaves a
		// tracked request open.
		RequestTracker.executeRequest(action);
		
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try {
					URL url = new URL(urlBuilder.toString());

					Logger.d("get url:"+urlBuilder.toString());

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(CONNECT_TIME_OUT);
					conn.setReadTimeout(READ_TIME_OUT);

					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					// getResponseCode opens the connection and sends the request; only code 200
					// reads the body.
					int code = conn.getResponseCode();
					Logger.d("url:"+urlBuilder.toString()+" ,responseCode="+code);
					Message msg;
					if (code == 200) {
						InputStream inputStream = conn.getInputStream();
						int len = 0;
						// The body is copied one byte at a time into memory and then decoded with
						// the platform default charset.
						while ((len = inputStream.read()) != -1) {
							outStream.write(len);
						}
						outStream.flush();

						byte[] data = outStream.toByteArray();

						String dataStr = new String(data, 0, data.length);

						msg = new Message();
						msg.what  = SUCCESS_GET_MSG;
						msg.obj = dataStr;
						handler.sendMessage(msg);

					}else {
						msg = new Message();
						msg.what  = FAILED_MSG;
						msg.obj = "http connet failed:"+code;
						handler.sendMessage(msg);

					}
				} catch (UnsupportedEncodingException e) {
					Message msg = new Message();
					msg.what  = FAILED_MSG;
					msg.obj = "http connet failed UnsupportedEncodingException:"+e.getMessage();
					handler.sendMessage(msg);
				}
				catch (IllegalStateException e) {
					Message msg = new Message();
					msg.what  = FAILED_MSG;
					msg.obj = "http connet failed IllegalStateException:"+e.getMessage();
					handler.sendMessage(msg);
				}
				catch (IOException e) {
					Message msg = new Message();
					msg.what  = FAILED_MSG;
					msg.obj = "http connet failed IOException:"+e.getMessage();
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

}
