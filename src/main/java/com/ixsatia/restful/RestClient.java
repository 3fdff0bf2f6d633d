/*
 * Builds request URLs for a REST API. buildString picks a path for the service, and only for user
 * info does it append the JSON object's entries as /key/value path segments built by
 * QueryStringFromJson. Login, signup and modify get the bare path.
 */
package com.ixsatia.restful;

import android.net.Uri;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {
	RestClient response;
	public static String base_url = "https://192.168.2.16/index.php/api";
	public enum RequestService {
		REST_LOGIN, REST_SIGNUP, REST_GET_USER_INFO,
		REST_MODIFY_PROFILE
	}
	public static String buildString(RequestService request_service,JSONObject json){
		String request_url="",now_get_request="0";
		switch (request_service) {
		case REST_LOGIN:
			request_url="/users/login";
			now_get_request="1";
			break;
		case REST_SIGNUP:
			request_url="/users/signup";
			now_get_request="1";
			break;
			case REST_MODIFY_PROFILE:
				request_url="/users/modify";
				now_get_request="1";
				break;
		case REST_GET_USER_INFO:
			request_url="/users/info";
			break;
		default:
			break;
		}
		String url="";
		if(now_get_request=="1"){
			url=base_url+request_url;
		}else{
			url=base_url+request_url+QueryStringFromJson(json);	
		}
		
		Log.d("URL",  "url "+url);
		return url;
	}

	private static String QueryStringFromJson(JSONObject json) {
		String query_string="";
		if(json==null)
			return query_string;
		else{
			Iterator<String> json_object= json.keys();
			while(json_object.hasNext()){
				String key=json_object.next();
				try {
					// Each entry adds /key/value with the value percent-encoded by Uri.encode, so
					// {id:5, name:"a b"} gives /id/5/name/a%20b. The order follows json.keys(),
					// and a key whose get fails is skipped.
					query_string=query_string+"/"+key+"/"+Uri.encode(String.valueOf(json.get(key)));
				} catch (JSONException e) {}
			}
		}
		return query_string;
	}
}
