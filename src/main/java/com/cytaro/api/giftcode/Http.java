package com.cytaro.api.giftcode;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/** One HTTP request, sent with a given client, whose answer is read as text. */
final class Http {
	private final HttpUriRequest request;
	private HttpClient client;
	private String charset;

	private Http(HttpUriRequest request)
	{
		this.request = request;
	}

	static Http post(String url)
	{
		return new Http(new HttpPost(url));
	}

	Http use(HttpClient client)
	{
		this.client = client;
		return this;
	}

	Http charset(String charset)
	{
		this.charset = charset;
		return this;
	}

	/** Sends the request and returns the answer's body, read in the charset given. */
	String asString() throws IOException
	{
		HttpResponse response = client.execute(request);
		return EntityUtils.toString(response.getEntity(), charset);
	}
}
