package garmevo.infogeonlib.WebServices;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Sends one request with the legacy Apache client and keeps its status, reason and body. An
 * unreachable host leaves the code at 0 and the body empty.
 */
public class WebServiceClient {

	public enum RequestMethod {
		GET, POST, POST_FILE, DELETE
	}

	private int responseCode;
	private String message = "";
	private String response = "";

	public String getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Headers are added as given; for POST and POST_FILE the params go as UTF-8 form fields.
	 */
	public void CallWebservice(RequestMethod method, String url,
			ArrayList<NameValuePair> headers, ArrayList<NameValuePair> params)
			throws Exception {
		HttpRequestBase request;
		switch (method) {
		case GET:
			request = new HttpGet(url);
			break;
		case DELETE:
			request = new HttpDelete(url);
			break;
		default:
			HttpPost post = new HttpPost(url);
			if (params != null) {
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}
			request = post;
			break;
		}
		if (headers != null) {
			for (NameValuePair header : headers) {
				request.addHeader(header.getName(), header.getValue());
			}
		}
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = client.execute(request);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			message = httpResponse.getStatusLine().getReasonPhrase();
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				response = EntityUtils.toString(entity);
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
