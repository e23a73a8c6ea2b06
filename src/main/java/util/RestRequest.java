/*
 * Builds form-encoded request bodies and MD5 signatures and sends them through HttpPoster. Every
 * map-based builder skips null or empty values and URL-encodes values in UTF-8. Body order follows
 * the map's iteration order. The signed builders also collect key=value strings for signature,
 * which sorts them, joins them with the connector, appends the secret and hashes the result. The
 * request overloads pass their defaults down to the five-argument form.
 */
package util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.mirorix.util.HttpPoster;

/**
 * @Description: 请求工具类
 */
public class RestRequest {
	
	/**
	 * Returns the query string without sending it. The body keeps map order and encoded values,
	 * while the signature uses raw values in sorted order. With connector "&" and secret "s",
	 * {b=2, a=1} is signed over "a=1&b=2s". A null appSecret appends the text "null" as the
	 * signature.
	 */
	public static String sigUrlParam(Map<String, String> params, String sigName,String appSecret,String connector){
        StringBuilder req = new StringBuilder();
        boolean isFirst = true;
        List<String> sig = new ArrayList<String>(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
        	String key = null;
        	String value = entry.getValue();
        	if(value != null && value.length() > 0){
        		key = entry.getKey();
        		sig.add(key+"="+value);
        		if (isFirst) {
	                isFirst = false;
	            } else {
	                req.append("&");
	            }
        		req.append(key);
        		req.append("=");
        		try {
					req.append(URLEncoder.encode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

        	}
        }
        String sigValue = RestRequest.signature(sig, appSecret, connector);
    	req.append("&");
		req.append(sigName);
		req.append("=");
		req.append(sigValue);
		
		return req.toString();
	}
	
	/**
	 * Unlike sigUrlParam, it signs the URL-encoded values and sends the pairs in sorted order,
	 * through reqSort.
	 */
	public static String sigUrlParamSky(Map<String, String> params, String sigName,String appSecret,String connector){
        List<String> sig = new ArrayList<String>(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
        	String key = null;
        	String value = entry.getValue();
        	if(value != null && value.length() > 0){
        		key = entry.getKey();
        		//sig保持url传递模式
        		try {
					sig.add(key+"="+URLEncoder.encode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
        		

        	}
        }
        String sigValue = RestRequest.signature(sig, appSecret, connector);
        return RestRequest.reqSort(sig) + "&" + sigName + "=" + sigValue;
	}
	
	/**
	 * Every pair gets a leading "&", the list is sorted and "&key=" plus appKey is added, then
	 * every "&" is removed before hashing. So {a=1, b=2} with key k hashes "a=1b=2key=k", and an
	 * "&" inside a value is removed as well.
	 */
	public static String sigUrlParamMsina(Map<String, String> params, String appKey){

        List<String> sig = new ArrayList<String>(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
        	String key = null;
        	String value = entry.getValue();
        	if(value != null && value.length() > 0){
        		key = entry.getKey();
        		sig.add("&"+key+"="+value);
        	}
        }
        
        StringBuffer buffer = new StringBuffer();
        Collections.sort(sig);
        for (String param : sig) {
        	buffer.append(param);
        }
        
        buffer.append("&key=");
        buffer.append(appKey);
        
        MD5 md5 = new MD5();
        return md5.getMD5ofStr(buffer.toString().replace("&", ""));
	}
	
	public static String signature(List<String> params, String appSecret,String connector){
       return signature(params,appSecret,connector,false);
    }
    
    /**
     * The length test uses the raw text but cuts the encoded text to length - 1 characters.
     * "abcdef" with length 4 gives "abc", and a length of zero or less means no cut.
     */
    public static String urlEncode(String param, int length){
    	String benc = null ;
        try {
			benc = URLEncoder.encode(param, "UTF-8");
		
        if (length > 0 && param.length() > length ){
        	benc = benc.substring(0, length -1);
        }
        } catch (UnsupportedEncodingException e) {
			benc = null;
		}
        return benc;
    }
    
    /**
     * A null param with a positive length throws inside the try and returns null. With a length of
     * zero or less the input comes back unchanged.
     */
    public static String urlSub(String param, int length){
    	String benc = param;
        try {		
        if (length > 0 && param.length() > length ){
        	benc = benc.substring(0, length -1);
        }
        } catch (Exception e) {
			benc = null;
		}
        return benc;
    }
	
    /**
     * Sorts the caller's list in place. The connector goes only between entries and only when it
     * is non-empty, so a null connector joins entries directly. isNoHave removes "&" inside each
     * entry before it is joined.
     */
    public static String signature(List<String> params, String appSecret,String connector, boolean isNoHave){
    	if (appSecret != null) {
            StringBuilder buffer = new StringBuilder();
            /*
             * sort parameter
             */
            Collections.sort(params);
            boolean isFirst = true;
            for (String param : params) {
            	if (connector != null && connector.length() > 0) {
	                if (isFirst) {
	                    isFirst = false;
	                } else {
	                    buffer.append(connector);
	                }
                }
            	if(isNoHave)
            		param = param.replace("&", "");
            	
            	buffer.append(param);
            }
            /*
             * append secret
             */
            buffer.append(appSecret);
            MD5 md5 = new MD5();
            return md5.getMD5ofStr(buffer.toString());
        } else {
            return null;
        }
    }
    
    /**
     * Also sorts the caller's list in place before joining the entries with "&".
     */
    public static String reqSort(List<String> params){
        StringBuilder buffer = new StringBuilder();
        Collections.sort(params);
        boolean isFirst = true;
        for (String param : params) {
        	if (isFirst) {
                isFirst = false;
            } else {
                buffer.append("&");
            }

        	buffer.append(param);

        }
        
        return buffer.toString();
    }
	
	/**
	 * A null connector means signature joins the sorted pairs with no separator.
	 */
	public static String request(String apiurl, Map<String, String> params, String appSecret) {
        return request(apiurl,params,appSecret,null);
	}
	
	public static String request(String apiurl, Map<String, String> params, String appSecret, String connector){
		return request(apiurl, params, appSecret, connector,false);
	}
	/**
	 * @MethodName request
	 * @method POST
	 * @param apiurl 接口地址
	 * @param params 参数列表
	 * @param appSecret 签名密钥
	 * @param connector 拼接字符
	 * @param isNoHave 签名时去掉参数中的&
	 */
	public static String request(String apiurl, Map<String, String> params, String appSecret, String connector, boolean isNoHave) {
		// Builds the body as sigUrlParam does, but adds the signature only when appSecret is
		// non-null, then posts it.
		StringBuilder req = new StringBuilder();
		boolean isFirst = true;
        List<String> sig = new ArrayList<String>(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
        	String key = null;
        	String value = entry.getValue();
        	if(value != null && value.length() > 0){
        		key = entry.getKey();
        		sig.add(key+"="+value);
        		if (isFirst) {
	                isFirst = false;
	            } else {
	                req.append("&");
	            }
        		req.append(key);
        		req.append("=");
        		try {
					req.append(URLEncoder.encode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

        	}
        }
        String sigValue = RestRequest.signature(sig, appSecret, connector, isNoHave);
        if(sigValue != null){
        	req.append("");
        	req.append(sigValue);
        }
        
        String data = HttpPoster.postWithRes(apiurl, req.toString());
        
        return data;
	}
	
	
	/**
	 * Encodes values by default.
	 */
	public static String post(String apiurl, Map<String, String> params) {
		return RestRequest.post(apiurl, params,true);
	}
	
	/**
	 * @MethodName post
	 * @MethodDescription POST提交
	 */
	public static String post(String apiurl, Map<String, String> params,boolean isEncode) {
        boolean isFirst = true;
        StringBuilder req = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
        	String key = null;
        	String value = entry.getValue();
        	if(value != null && value.length() > 0){
        		key = entry.getKey();
        		if (isFirst) {
	                isFirst = false;
	            } else {
	                req.append("&");
	            }
        		
        		req.append(key);
        		req.append("=");
        		// When isEncode is false, values are taken as already encoded and appended as
        		// given.
        		if(isEncode){
        			try {
        				req.append(URLEncoder.encode(value, "UTF-8"));
        			} catch (UnsupportedEncodingException e) {
        				e.printStackTrace();
        			}
        		} else {//已经编码
        			req.append(value);
        		}
        	}
        }
        
        String data = HttpPoster.postWithRes(apiurl, req.toString());
        
        return data;
	}
	
	/**
	 * @MethodName postData
	 * @MethodDescription post JSON 数据
	 */
	public static String postData(String apiurl, String params) {

        // Posts the string unchanged as JSON.
        String data = HttpPoster.postJSONWithRes(apiurl, params);
        
        return data;
	}
	
	/**
	 * @MethodName postXml
	 * @MethodDescription post XML 数据
	 */
	public static String postXml(String apiurl, String params) {

        // Posts the string unchanged as XML.
        String data = HttpPoster.postXMLWithRes(apiurl, params);
        
        return data;
	}
	
	/**
	 * @MethodName postForm
	 * @MethodDescription post 强POST;
	 */
	public static String postForm(String apiurl, String params) {

        // Posts the string unchanged as the form body.
        String data = HttpPoster.postWithRes(apiurl, params);
        
        return data;
	}
	
	/**
	 * Same body as the signed request, but with no signature list and no secret.
	 */
	public static String request(String apiurl, Map<String, String> params) {
		StringBuilder req = new StringBuilder();
		boolean isFirst = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
        	String key = null;
        	String value = entry.getValue();
        	if(value != null && value.length() > 0){
        		key = entry.getKey();
        		if (isFirst) {
	                isFirst = false;
	            } else {
	                req.append("&");
	            }
        		req.append(key);
        		req.append("=");
        		
        		try {
					req.append(URLEncoder.encode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

        	}
        }
        String data = HttpPoster.postWithRes(apiurl, req.toString());
        
        return data;
	}

	
	/**
	 * Pairs go after "?", so an empty map, or one whose values are all empty, gives a URL that
	 * ends in "?".
	 */
	public static String get(String apiurl, Map<String, String> params) {
		StringBuilder req = new StringBuilder();
		req.append(apiurl);
		req.append("?");
		boolean isFirst = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
        	String key = null;
        	String value = entry.getValue();
        	if(value != null && value.length() > 0){
        		key = entry.getKey();
        		if (isFirst) {
	                isFirst = false;
	            } else {
	                req.append("&");
	            }
        		req.append(key);
        		req.append("=");
        		
        		try {
					req.append(URLEncoder.encode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

        	}
        }
        String data = HttpPoster.get(req.toString());
        
        return data;
	}
}
