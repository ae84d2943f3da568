/*
 * Sends purchase protocol messages as XML over HTTP POST and turns the server replies into status
 * codes kept in PurchaseCode. postSignedRequest is the shared path for order queries, auth checks
 * and raw auth or query requests: it signs the request through the phone or pad security SDK,
 * serializes it, posts it up to three times and lets the caller's Response parse the body.
 * queryOrderId and checkAuth then read the parsed return code, check the raw reply with Validator
 * and the embedded auth file with AuthFile, map server codes to local codes, and queryOrderId also
 * stores order, trade and session ids in Config. getCopyright goes through postAndVerify, which
 * throws rather than returning null. The SMS pair posts an unsigned SmsRequest and parses the
 * reply in a separate step.
 */
package mm.purchasesdk.network;

import android.content.Context;

import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;
import com.ccit.mmwlan.vo.SignView;

import java.io.UnsupportedEncodingException;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.PurchaseException;
import mm.purchasesdk.auth.AuthFile;
import mm.purchasesdk.session.Session;
import mm.purchasesdk.protocol.CopyrightRequest;
import mm.purchasesdk.protocol.CopyrightResponse;
import mm.purchasesdk.protocol.OrderRequest;
import mm.purchasesdk.protocol.QueryResponse;
import mm.purchasesdk.protocol.Response;
import mm.purchasesdk.protocol.ResponseParser;
import mm.purchasesdk.protocol.SignedRequest;
import mm.purchasesdk.protocol.SmsRequest;
import mm.purchasesdk.util.Config;
import mm.purchasesdk.util.DebugLog;
import mm.purchasesdk.util.HttpClientFactory;
import mm.purchasesdk.util.Log2;
import mm.purchasesdk.util.Validator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Holds no instance state; every method reads and writes the static Config, Session and
 * PurchaseCode values, so callers read the outcome of a call from PurchaseCode afterwards.
 */
public class AuthClient implements AuthApi{
	private static final String TAG = AuthClient.class.getSimpleName();
	
	/**
	 * Returns the reply body only when the server answers 200 and response.parseXml accepts it.
	 * Otherwise it returns null with status 118 if signing fails, null with 119 if parsing fails,
	 * or null with no new status if serialization fails. It throws 110 when no client exists and
	 * 115 after three failed attempts. Example: the first execute throws and the second returns
	 * 200 with a parseable body, so the body is returned after two passes.
	 */
	public static String postSignedRequest(SignedRequest request, String url, Response response){		
		HttpClient client = HttpClientFactory.createClient(Config.getContext());
		if (client == null) {
			PurchaseCode.setStatusCode(110);
			throw new PurchaseException(110);
		}

		String orderResult = null;
		// One HttpPost is reused for every attempt; its entity is replaced on each pass with
		// freshly signed XML.
		HttpPost httpRequest = new HttpPost(url);
		
		Log2.debug(TAG, "url="+url);
		int tryNum = 0;
		// Every pass signs again, so each retry carries a new signature. tryNum only advances
		// after an exception or a non-200 reply.
		while (tryNum < 3) {
			
			//对request消息签名,调用 MM Client SDK 中的sidSign 函数， 获取 sidSignature
			if (Config.isPhone()) { // mobile
				try{
					// Any nonzero result, or an exception from SIDSign or DestorySecCert, ends the
					// whole call with status 118 and does not retry.
					SignView signView = MMClientSDK_ForPhone.SIDSign(Config.getAppContext(), null);
					if (signView.getResult() == 0) {
						request.setSignView(signView);
					}else {
						MMClientSDK_ForPhone.DestorySecCert(null);
						Log2.error(TAG, "mobile failed to make sidSignature.code="+signView.getResult());
						PurchaseCode.setStatusCode(118);
						return orderResult;
					}
				} catch (Exception e) {
					Log2.error(TAG, "mobile failed to make sidSignature.code=118");
					PurchaseCode.setStatusCode(118);
					return orderResult;
				}
			}else{ // pad
				// sidSign_PAD is not wrapped in a try, so an exception it throws leaves this
				// method. Only a DestorySecCert failure is swallowed.
				SignView signView = MMClientSDK_ForPad.sidSign_PAD(Config.getAppContext(), null, null, null);
				if (signView.getResult() == 0) {
					request.setSignView(signView);
				}else {
					try{
						MMClientSDK_ForPad.DestorySecCert(null);
					}catch (Exception e) {
						e.printStackTrace();
					}
					Log2.error(TAG, "pad failed to make sidSignature.code="+signView.getResult());
					PurchaseCode.setStatusCode(118);
					return orderResult;
				}
			}
			
			//将 request 对象生成 xml 格式的字符串，准备发送
			String requestAsString = null;
			try {
				// Serialization comes after setSignView so the XML carries the current signature.
				// A null result or an exception returns null without setting a status.
				requestAsString = request.toXml();
				if (requestAsString == null) {
					Log2.error(TAG, "failed to make query request.code=");
					return orderResult;
				}
				Log2.debug(TAG, "request : code = " + requestAsString);
			} catch (Exception e) {
				Log2.debug(TAG, "failed to make query request.exception.code=", e);
				return orderResult;
			}
			
			//根据request的xml串的内容，创建sendentity数据
			StringEntity sendEntity = null;
			try {
				sendEntity = new StringEntity(requestAsString);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return orderResult;
			}
			
			Log2.debug(TAG, "request : code = " + requestAsString);
			httpRequest.setEntity(sendEntity);
			try {
				 //发送请求并等待响应
				long start = System.currentTimeMillis();
				HttpResponse httpResponse = client.execute(httpRequest);
				long end = System.currentTimeMillis();
				Log2.debug(TAG, "Req/Resp Time: " + (end - start));
				 //若状态码为200 ok
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					//取出回应字串
					String strResponse = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					Log2.debug(TAG, strResponse);
					
					// The body is parsed only on HTTP 200. A parse failure is final, giving status
					// 119 with no retry, while a non-200 reply falls through to tryNum++ and is
					// retried.
					boolean isPassed = response.parseXml(strResponse);
					if(isPassed){
						orderResult = strResponse;
						break;
					}else{
						PurchaseCode.setStatusCode(119);	
						return orderResult;
					}
				}
			} catch (Exception e) {
				// Failures in execute or in reading the body are only logged, and the loop tries
				// again.
				Log2.debug(TAG, "network failed", e);
			}
			tryNum++;
		}
		
		// Reached only after three passes without success, for example three non-200 replies,
		// which throws 115.
		if (orderResult == null) {
			 //若网络请求无响应
			Log2.error(TAG, "http response network timeout");
			throw new PurchaseException(115);
		}
		
		return orderResult;
	}
	
	/**
	 * 获取订单号。
	 */
	@Override
	public String queryOrderId(Response response) {
		String orderID = null;
		int statusCode = 101;
		OrderRequest orderRequest = new OrderRequest();
		// The caller must pass a QueryResponse; any other Response type fails this cast.
		QueryResponse queryResponse = (QueryResponse)response;
		// A PurchaseException thrown by postSignedRequest passes straight through this method.
		String resultAsString = postSignedRequest(orderRequest, Config.getQueryUrl(Config.getContext()), queryResponse);
		
		if (resultAsString != null) {
			Log2.debug(TAG, "queryOrderId retcode=" + queryResponse.getReturnCode());
			
			int returnCode= Integer.valueOf(queryResponse.getReturnCode()); // 获取回应消息的返回值		
			// Only codes 0 and 100 need Validator to accept the raw reply. If it fails, status
			// becomes 121 and null is returned without touching the Config ids.
			if ((returnCode == 0 || returnCode == 100) && !Validator.verify(resultAsString)) {			
				PurchaseCode.setStatusCode(121);
			} else {
				// Maps server codes to local codes, for example 11→503, 18→511 and 1→500. A code
				// with no case, such as 100, is passed through unchanged.
				switch (returnCode) {
					case 11:{
						statusCode = 503;
						break;
					}
					case 12:{
						statusCode = 504;
						break;
					}
					case 13:{
						statusCode = 505;
						break;
					}
					case 14:{
						try{
							if (Config.isPhone()) {
								MMClientSDK_ForPhone.DestorySecCert(null);
							}else {
								MMClientSDK_ForPad.DestorySecCert(null);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
						statusCode = 506;
						break;
					}
					case 15:{
						statusCode = 507;
						break;
					}
					case 16:{
						statusCode = 508;
						break;
					}
					case 17:{
						statusCode = 509;
						break;
					}
					case 18:{
						statusCode = 511;
						break;
					}
					case 19:{
						statusCode = 512;
						break;
					}
					case 0:{
						String authFile = AuthFile.extract(resultAsString);
						if (authFile != null && authFile.length() != 0) {
							if (!Config.isAuthVerifyDisabled()) {
								int verifyCode = AuthFile.verify(authFile, Session.getSession().info.key, queryResponse.getOrderId());
								PurchaseCode.setStatusCode(verifyCode);	
								if(verifyCode != 104){
									statusCode = verifyCode;
								}
							}
						} else {
							PurchaseCode.setStatusCode(241);
							Log2.error(TAG, "auth file is null,code="+241);
							statusCode = 241;
						}
						break;
					}
					case 1:{
						statusCode = 500;
						break;
					}
					case 2:{
						statusCode = 501;
						break;
					}
					case 5:{
						statusCode = 502;
						break;
					}
					default:{
						statusCode = returnCode;
						break;
					}
				}
									
				PurchaseCode.setStatusCode(statusCode);	
				
				// Ids are stored for every reply that reaches this point, mapped error codes
				// included, and the order id is returned whatever statusCode is.
				Config.setOrderId(queryResponse.getOrderId());	
				Config.setTradeId(queryResponse.getTradeId());
				Config.setSessionId(queryResponse.getSessionId());
				orderID = queryResponse.getOrderId();
			}
		} else {
			// Reached when postSignedRequest returned null, so any status was already set there or
			// left as it was.
			Log2.error(TAG, "get getOrderId failed: " + queryResponse.getReturnCode());
		}

		return orderID;
	}
	
	/**
	 * 授权、验证.
	 */
	@Override
	public boolean checkAuth( SignedRequest request, Response response){
		// Returns true only when the code is 0, Validator accepts the reply and AuthFile.verify
		// returns 104.
		String resultAsString = postSignedRequest(request, Config.getAuthUrl(Config.getContext()), response);
		if (resultAsString != null && resultAsString.length() > 0) {
			
			int returnCode = Integer.valueOf(response.getReturnCode());
			// Validator is required for a wider set of codes here than in queryOrderId: 0, 2, 6
			// and 100.
			if ((returnCode == 0 ||returnCode == 2 || returnCode == 6 || returnCode==100) && !Validator.verify(resultAsString)) {
				PurchaseCode.setStatusCode(121);	
			} else {
				Log2.debug(TAG, "checkAuth return code =" + returnCode);
				
				if (returnCode == 0) {					
					String authFile = AuthFile.extract(resultAsString);
					if (authFile != null && authFile.length() != 0) {
						// Config.isAuthVerifyDisabled is not checked here, so the auth file is
						// always verified. A verify code other than 104 stays as the status and
						// falls through to return false.
						int verifyCode = AuthFile.verify(authFile, Session.getSession().info.key, response.getOrderId());
						PurchaseCode.setStatusCode(verifyCode);	
						if (verifyCode == 104) {
							return true;
						}
					} else {
						PurchaseCode.setStatusCode(241);
						Log2.error(TAG, "auth file is null,code="+241);
						return false;
					}
				} else {
					// Maps server codes to local ones, for example 2→244, 37→266 and 9019→276. An
					// unlisted code is logged and stored unchanged.
					if (returnCode == 2) {
						returnCode = 244;
					} else if (returnCode == 1) {
						returnCode = 246;
					} else if (returnCode == 4) {
						returnCode = 269;
					} else if (returnCode == 3) {
						returnCode = 245;
					} else if (returnCode == 5) {
						returnCode = 247;
					} else if (returnCode == 6) {
						returnCode = 265;
					} else if (returnCode == 37) {
						returnCode = 266;
					} else if (returnCode == 11) {
						returnCode = 248;
					} else if (returnCode == 12) {
						returnCode = 249;
					} else if (returnCode == 13) {
						returnCode = 250;
					} else if (returnCode == 14) {
						// Code 14 also destroys the security certificate, the same as queryOrderId
						// does for that code.
						try{
							if (Config.isPhone()) {
								MMClientSDK_ForPhone.DestorySecCert(null);
							}else {
								MMClientSDK_ForPad.DestorySecCert(null);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
						returnCode = 254;
					} else if (returnCode == 15) {
						returnCode = 255;
					} else if (returnCode == 16) {
						returnCode = 256;
					} else if (returnCode == 17) {
						returnCode = 257;
					} else if (returnCode == 18) {
						returnCode = 259;
					} else if (returnCode == 19) {
						returnCode = 260;
					} else if (returnCode == 100) {
						returnCode = 261;
					} else if (returnCode == 101) {
						returnCode = 264;
					} else if (returnCode == 99) { 
						returnCode = 268;
					} else if (returnCode == 39) {
						returnCode = 251;
					} else if (returnCode == 40) {
						returnCode = 252;
					} else if (returnCode == 41) {
						returnCode = 253;
					} else if (returnCode == 42) {
						returnCode = 281;
					} else if (returnCode == 43) {
						returnCode = 282;
					} else if (returnCode == 201) {
						returnCode = 270;
					} else if (returnCode == 202) {
						returnCode = 274;
					} else if (returnCode == 401) {
						returnCode = 272;
						
					} else if (returnCode == 9019) {
						returnCode = 276;
					} else if (returnCode == 182) {
						returnCode = 275;
					} else if (returnCode == 2008) {
						returnCode = 271;
					} else if (returnCode == 2009) {
						returnCode = 277;		
					} else if (returnCode == 20) {
						returnCode = 278;
					} else if (returnCode == 22) {
						returnCode = 279;
					} else if (returnCode == 25) {
						returnCode = 280;
					} else {
						Log2.error(TAG, "unknown error.code="+returnCode);
					}
					
					PurchaseCode.setStatusCode(returnCode);	
					return false;
				}
			}
		}
		// Reached on a null or empty reply, on a Validator failure (121), or when verify did not
		// return 104.
		return false;
	}
	
	/**
	 * 发送鉴权请求，直接返回响应字串，不校验鉴权文件
	 */
	@Override
	public String requestAuth(SignedRequest request,  Response response){
		// No return code is interpreted here; the caller reads the parsed Response and checks the
		// auth file itself.
		return postSignedRequest(request, Config.getAuthUrl(Config.getContext()), response);	
	}
	
	/**
	 * 获取版权信息
	 * @return 版权信息, 失败时返回null
	 */
	@Override
	public String getCopyright() {
		CopyrightRequest request = new CopyrightRequest();
		CopyrightResponse response = new CopyrightResponse();			
		// postAndVerify only returns true or throws, so transport and parse failures reach the
		// caller as a PurchaseException rather than null.
		boolean isPassed = postAndVerify(request.toXml(), Config.getCopyrightUrl(), response);
		if (isPassed) {
			// Only code 1 counts as success. Any other code logs the server message and returns
			// null.
			int returnCode = Integer.valueOf(response.code);
			if (returnCode == 1) {
				return response.copyright;
			}
			Log2.error(TAG, "get copyright failed: " + response.message);
		} 
		return null;
	}
	
	/**
	 * No signing takes place here. An exception from execute throws 115 at once with no retry, so
	 * only non-200 replies lead to another attempt. A parse failure throws 232, and success sets
	 * status 0.
	 */
	public static boolean postAndVerify (String requestAsString, String url, Response response)	{
		HttpClient client = HttpClientFactory.createClient(Config.getContext());
		if (client == null) {
			PurchaseCode.setStatusCode(115);
			throw new PurchaseException(115);
		}

		HttpPost httpRequest = new HttpPost(url); 
		StringEntity sendEntity;
		try {
			sendEntity = new StringEntity(requestAsString);
		}catch (UnsupportedEncodingException e) {
			PurchaseCode.setStatusCode(300);
			e.printStackTrace();
			throw new PurchaseException(300);
		}
		
		Log2.debug(TAG, requestAsString);
		httpRequest.setEntity(sendEntity);
					
		for (int index = 0; index < 3; index++) {
			try {
				//发送请求并等待响应
				long start = System.currentTimeMillis();
				HttpResponse httpResponse = client.execute(httpRequest);
				long end = System.currentTimeMillis();
				Log2.debug(TAG, "Req/Resp Time: " + (end - start));

				//若状态码为200 ok
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					//取出回应字串
					String strResponse = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					
					Log2.debug(TAG, strResponse);

					boolean isPassed = response.parseXml(strResponse);
					if (isPassed) {
						PurchaseCode.setStatusCode(0);
						return true;
					} else {
						PurchaseCode.setStatusCode(232);	
						throw new PurchaseException(232);
					}
				}
			} catch (PurchaseException e) {
				// Rethrown as is so the 232 thrown inside the try is not turned into 115 by the
				// general catch below.
				throw e;
			} catch (Exception e) {
				PurchaseCode.setStatusCode(115);	
				throw new PurchaseException(115);
			}
		}

		// Reached only after three non-200 replies.
		PurchaseCode.setStatusCode(115);	
		Log2.error(TAG, "http response network timeout");
		throw new PurchaseException(115);
	}
	

	@Override
	public String requestQuery(SignedRequest request,  Response response){
		// Same as requestAuth, but posted to the query URL.
		return postSignedRequest(request, Config.getQueryUrl(Config.getContext()), response);	
	}
	
	
		/**
		 * 获取短信验证码
		 * 
		 * @param request
		 *            请求对象
		 * @param response
		 *            响应对象
		 * @return String 服务器响应字串
		 */
		public String postSmsRequest(SignedRequest request, Response response) {
			String requestAsString = null;
			Context context = Config.getContext();
			HttpClient client = HttpClientFactory.createClient(context);
			String smsCode = null;

			if (client != null) {
				HttpPost httpRequest = new HttpPost(Config.getQueryUrl(context)); // 创建 HttpPost 对象
				// 将 request 对象生成 xml 格式的字符串，准备发送
				try {
					// The request must be an SmsRequest, and its toString output, not toXml, is
					// the body. It is not signed.
					requestAsString = ((SmsRequest) request).toString();
					DebugLog.log(0, TAG, "Query request : code = " + requestAsString);
				} catch (Exception e) {
					DebugLog.log(2, TAG, "failed to make query request", e);
					response.setErrorMessage("短信验证码获取失败，短信请求错误");
					return null;
				}

				// 根据request的xml串的内容，创建sendentity数据
				StringEntity sendEntity = null;
				try {
					sendEntity = new StringEntity(requestAsString);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					response.setErrorMessage("短信验证码获取失败，系统出现错误");
					return null;
				}

				DebugLog.log(0, TAG, requestAsString);
				httpRequest.setEntity(sendEntity);

				// 是否收到状态码为200的响应
				boolean isSent = false;

				// Retries after an exception or a non-200 reply and stops at the first 200. An
				// error message set by an exception stays on the response even if a later attempt
				// succeeds.
				for (int index = 0; index < 3; index++) {				
					try {
						// 发送请求并等待响应
						long start = System.currentTimeMillis();
						HttpResponse httpResponse = client.execute(httpRequest);
						long end = System.currentTimeMillis();
						DebugLog.log(0, TAG, "SMSRequest Req/Resp Time: "
								+ (end - start));
						// 若状态码为200 ok
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							// 取出回应字串
							smsCode = EntityUtils.toString(httpResponse.getEntity(), "utf-8"); 
							DebugLog.log(0, TAG, "response:" + smsCode);
							isSent = true;
							break;
						}
					} catch (Exception e) {
						response.setErrorMessage("短信验证码获取失败，请检查网络连接是否正常");
						DebugLog.log(2, TAG, "sms network failed.code=" + response.getReturnCode(), e);
						continue;
					}
				}

				// isSent is false after three passes without a 200 reply. The method then returns
				// null with the network error message.
				if (!isSent) {
					response.setErrorMessage("短信验证码获取失败，请检查网络连接是否正常");
					DebugLog.log(1, TAG, "SMS http response status code is "
							+ response.getReturnCode());
					return null;
				}

				if (smsCode == null) {
					DebugLog.log(1, TAG, "cannot read authorization response");
					response.setErrorMessage("短信验证码获取失败，请检查网络连接是否正常");
					return null;
				}
			} else {
				response.setErrorMessage("短信验证码获取失败，请检查网络连接是否正常");
				return null;
			}

			return smsCode;
		}

		/**
		 * 处理服务商返回的短信验证码响应
		 * 
		 * @param request
		 *            请求对象
		 * @param response
		 *            响应对象
		 * @return String 响应的返回码
		 */
		public String requestSmsCode(SignedRequest request, Response response) {
			// The response must implement ResponseParser. The local variable is rebound to the
			// object parse returns, and the return code comes from that object, so the caller's
			// reference is never reassigned.
			String httpResponse = postSmsRequest(request, response);

			if (null != httpResponse) {
				try {
					response = ((ResponseParser) response).parse(httpResponse.getBytes(), "utf-8");
					DebugLog.log(0, TAG, "SMS response: code = " + httpResponse);
				} catch (Exception e) {
					DebugLog.log(2, TAG, "parse failed", e);
					response.setErrorMessage("短信验证码获取失败，响应解析错误");
					return null;
				}
				httpResponse = response.getReturnCode();
			}
			// Returns null when the post failed, otherwise the return code string of the parsed
			// reply, not the raw body.
			return httpResponse;
		}

}
