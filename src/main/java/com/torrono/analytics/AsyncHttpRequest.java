/*
 * Runs one HTTP request on an AsyncTask worker thread and hands the response body to a
 * RequestCallback on the main thread. doRequest stores the URL, body, decode flag and callback in
 * fields, then calls execute. doInBackground calls request, which writes the body when Method is
 * POST and reads the response only for status 200, passing it through Matrix.decode when asked.
 * onPostExecute sends a non-null result to requestDidFinished and null to requestDidFailed. The
 * three state flags let each instance serve one request only.
 */
package com.torrono.analytics;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("NewApi")
public final class AsyncHttpRequest extends AsyncTask<Void, Void, String> {

	/**
	 * Set by doRequest on the caller's thread and read by request on the worker thread.
	 */
	private String mUrl;
	private String mParamets;
	private boolean encryption = false;
	private RequestCallback mCallback;
	/**
	 * Set by onCancelled; once it is true, doRequest throws and onPostExecute delivers nothing.
	 */
	private volatile boolean isCanceled = false;
	private boolean isLoading = false;
	private boolean isFinished = false;
	/**
	 * Kept in a field so that onCancelled can disconnect a request still in progress.
	 */
	private HttpURLConnection connection;
	/**
	 * Compared case-insensitively with "POST"; any other value sends no body and only reads the
	 * response.
	 */
	private String Method = "POST"; // POST,GET
	/**
	 * Both timeouts are in milliseconds, so the connect and each read may wait up to 15 seconds.
	 */
	private static final int timeoutConnection = 15000;
	private static final int timeoutSocket = 15000;

	public AsyncHttpRequest() {

	}

	public boolean isLoading() {
		return isLoading;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	public void setMethod(String method) {
		Method = method;
	}

	/**
	 * The request runs off the main thread, and the callback fires on the main thread from
	 * onPostExecute. encryption selects whether the response body goes through Matrix.decode
	 * before it is delivered.
	 */
	public void doRequest(String url, String paramets, boolean encryption, RequestCallback callback) {
		// An AsyncTask can execute only once, so a second call, or a call after a cancel, throws
		// IllegalStateException here.
		if (!isCanceled && !isFinished && !this.isLoading) {
			this.encryption = encryption;
			this.mParamets = paramets;
			this.mUrl = url;
			this.mCallback = callback;
			super.execute();
		} else {
			throw new IllegalStateException();
		}

	}

	/**
	 * Returns the response text, or null for a non-200 status, a failed read or decode, or any
	 * exception while connecting or writing.
	 */
	private String request() {
		OutputStream os = null;
		String json = null;
		try {
			URL url = new URL(mUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Connection", "keep-alive");
			connection.addRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setReadTimeout(timeoutSocket);
			connection.setConnectTimeout(timeoutConnection);
			connection.setRequestMethod("GET");
			if (Method.toUpperCase().equals("POST")) {
				connection.setDoOutput(true);
				os = connection.getOutputStream();

				// mParamets must be non-null for POST; a null body raises an exception that the
				// outer catch turns into a null result.
				byte[] sendData = mParamets.getBytes();

				os.write(sendData);
				os.flush();
			} else {
				connection.setDoInput(true);
			}

			int code = connection.getResponseCode();
			// Only 200 counts as success; 201 or 204, for example, leave json null and end in
			// requestDidFailed.
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream is = null;
				try {
					is = connection.getInputStream();
					if (encryption) {
						json = Matrix.decode(getContent(is));
					} else {
						json = getContent(is);
					}
				} catch (Exception e) {
					json = null;
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
					}
				}

			} else {
				connection.disconnect();
			}

		} catch (Exception e) {
			// The connection is still null here if the URL itself failed to parse.
			if (connection != null) {
				connection.disconnect();
			}
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}

		return json;

	}

	/**
	 * This reads the stream to its end through a 1 MiB buffer and returns the whole body, or an
	 * empty string if the stream is already at its end.
	 */
	public String getContent(InputStream is) {
		String json = null;
		// An IOException part way through drops what was read and yields null; body.toString
		// decodes with the platform default charset.
		byte[] bytes = new byte[1024 * 1024];
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int len = -1;
		try {
			while ((len = is.read(bytes)) != -1) {
				body.write(bytes, 0, len);
			}
			json = body.toString();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return json;
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute after a cancel; disconnecting makes a
		// blocked connect or read in request fail, so the worker ends.
		isCanceled = true;
		if (connection != null) {
			connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String response) {
		this.isLoading = false;
		this.isFinished = true;
		if (!isCanceled) {
			if (mCallback != null) {
				// Null is the only failure signal, so an empty body with status 200 still counts
				// as success.
				if (response != null) {
					mCallback.requestDidFinished(response);
				} else {
					mCallback.requestDidFailed();
				}
			}
		}

	}

	@Override
	protected String doInBackground(Void... params) {
		this.isLoading = true;
		return request();

	}

	/**
	 * Both methods run on the main thread; at most one is called per request, and neither after a
	 * cancel or when the callback is null.
	 */
	public interface RequestCallback {

		void requestDidFinished(String response);

		void requestDidFailed();
	}

}
