/*
 * Copies a Volley NetworkResponse into a Serializable holder with the status, body, headers, MIME
 * type and charset, and turns it back into a WebView WebResourceResponse.
 */
package com.renbevia.renbevia.core.web;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceResponse;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.HashMap;

public class SerializableResponse implements Serializable{

	static final long serialVersionUID = -7280077988789779888L;
	
	public int statusCode;
	public byte[] data;
	public String reasonPhrase;
	public HashMap<String, String> responseHeaders;
	public String mimeType;
	public String encoding;

	public SerializableResponse(){
		
	}
	
	public SerializableResponse(NetworkResponse response){
		this.statusCode = response.statusCode;
		this.data = response.data;
		// Always "OK", whatever statusCode is.
		this.reasonPhrase = "OK";
		// Copied into a HashMap so the field has a Serializable type.
		this.responseHeaders = new HashMap<String, String>(response.headers);
		this.mimeType = response.headers.get("Content-Type");
		// The text encoding is the Content-Type's charset (null without one), kept before the
		// parameters are dropped below.
		this.encoding = HttpHeaderParser.parseCharset(response.headers, null);
		
		// Strips parameters from HTML types, for example "text/html; charset=UTF-8" becomes
		// "text/html"; other types keep them.
		if (mimeType != null && mimeType.contains("text/html")){
			mimeType = "text/html";
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public WebResourceResponse toWebResponse() {
		// On API 21 and up, the status, reason and headers go along with the body; older versions
		// pass only the type, encoding and body.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return new WebResourceResponse(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, new ByteArrayInputStream(data));
		} else {
			return new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream(data));
		}
	}
}
