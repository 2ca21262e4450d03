/*
 * A servlet filter that decides, for each request, whether to pass it down the chain, finish a
 * single sign-on step itself, or send the browser to the login page. doFilter runs a fixed
 * sequence of handlers: ignore rules, ticket login, token hand-off, logout, language refresh, user
 * rebuild from the token cookie, heartbeat checks and renewal, and the root refresh token. Most
 * handlers return true once they have called the chain or written the response, which ends the
 * sequence; checkSsoHeartBeat is inverted and returns false to stop. Requests no step settles fall
 * through to handleRedirectToLogin. Configuration and callbacks come from the static
 * FilterManager, which init sets up before the background tasks start, and the request sits in a
 * thread-local until the finally block clears it.
 */
package com.alibaba.buc.sso.client.filter;

import com.alibaba.buc.sso.client.log.LogClient;
import com.alibaba.buc.sso.client.util.BucSSOClientUtil;
import com.alibaba.buc.sso.client.util.FilterManager;
import com.alibaba.buc.sso.client.util.SimpleUserUtil;
import com.alibaba.buc.sso.client.vo.BucSSOUser;
import com.alibaba.buc.sso.client.vo.HeartBeatSSOToken;
import com.alibaba.buc.sso.client.vo.SSOFilterChainWrapper;
import com.alibaba.platform.buc.sso.common.SSOException;
import com.alibaba.platform.buc.sso.common.dto.LogContext;
import com.alibaba.platform.buc.sso.common.dto.TokenUserDTO;
import com.alibaba.platform.buc.sso.common.tool.BucSSOUtil;
import com.alibaba.platform.buc.sso.common.tool.CookieUtil;
import com.alibaba.platform.buc.sso.common.tool.HTTPUtil;
import com.alibaba.platform.buc.sso.common.tool.LocalRequestUtil;
import com.alibaba.platform.buc.sso.common.tool.RegexUtil;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.routines.InetAddressValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOFilter implements Filter{
	

	protected static final Logger log = LoggerFactory.getLogger(SSOFilter.class);
	
	/**
	 * Extra init parameters; they reach FilterManager only if the setter is called before init,
	 * because init passes them along with the FilterConfig.
	 */
	private Map<String, String> initParams;

	public void setInitParams(Map<String, String> initParams) {
		this.initParams = initParams;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// Runs first so a missing commons-validator fails init before any FilterManager state or
		// background task exists.
		check();
		// Must come before the next calls, since they read configuration that FilterManager.init
		// loads.
		FilterManager.init(filterConfig, initParams);
		BucSSOClientUtil.updateClientVersionUrl(FilterManager.getUpdateClientVersionUrl());
		BucSSOClientUtil.startSSOCheck();
		BucSSOClientUtil.startPullConfThread();
		String logMsg = "Init SSOFilter success, version=" + FilterManager.getClientVersion(); 
		System.out.println(logMsg);
		log.info(logMsg);
	}
	

	/**
	 * 处理单点登录过滤逻辑
	 */
	@Override
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain filterChain) throws IOException, ServletException {
		
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		// Handlers call doFilter on this wrapper rather than on the container's chain directly.
		SSOFilterChainWrapper chain = new SSOFilterChainWrapper(filterChain);
		// Start time for the cost that log reports in the finally block.
		long startTime = System.currentTimeMillis();
		try {
			// 检查环境
			FilterManager.checkEnv();
			// 设置到本地Request里面
			LocalRequestUtil.set(request);
			// 处理编码
			BucSSOClientUtil.configEncoding(request, response);
			// 取得请求的URI
			String requestUri = BucSSOClientUtil.getRequestUri(request);
			
			// -----------------跳过部分请求的处理-----------------------
			// 这部分不能跳过
			if (ignoreRequest(requestUri, request, response, chain))  return;
			
			
			// -----------------处理BucSSO单点登录、退出逻辑-------------------

			// 处理bucSSO票据登录
			if (handleSsoTicketLogin(request, response, chain)) return;	

			// Computed after ticket login; used for the host check on back URLs and as the return
			// target for login redirects.
			String fullUrl = BucSSOClientUtil.getFullUrl(request);
			// 处理同步登录
			if (handleSendBucSSOTokenLogin(requestUri, fullUrl, request, response)) return;
			// 处理统一登录退出
			if (handleSsoLogout(requestUri, request, response)) return;
			// 处理统一登录刷新语言
			if (handleRefreshLang(requestUri, request, response)) return;
			
			
			// -----------------处理user信息取出和恢复逻辑-------------------
			
			// 检查缓存的用户信息是否存在
			boolean userCookieExists = FilterManager.getSsoCallback().checkUser(request, response);
			
			// 用户信息不存在，通过ssoToken建立用户信息
			if (rebuildUserCookieByToken(userCookieExists, request, response, chain)) return;
			
			// 以上通过cookie里面的token恢复用户信息
			if (response.isCommitted()) return;
			
			
			//---------------开始处理心跳和BUC跳转登录------------------------------

			// 检查corp信息是否存在
			boolean corpCookieExist = FilterManager.getSsoCallback().checkCorp(request, response);
			
			// 检查是否要走心跳模式
			if(!checkSsoHeartBeat(userCookieExists, corpCookieExist, request, response, chain, fullUrl)) return;
			
			// 用户信息存在，通过心跳方式延长用户信息
			if (doSsoHeartBeat(userCookieExists, request, response, chain)) return;
			
			
			// ---------------心跳模式结束 ------------以下处理refreshToken和跳转登录
			
			// 通过根refreshToken来恢复ssoToken
			if (buildUserCookieByRootRefreshToken(request, response, chain)) return;
			
			// 非心跳模式 | 用户信息不存在 | 心跳模式有异常 ，走这个分支，跳转到统一登录
			handleRedirectToLogin(request, response, chain, fullUrl);
		} finally {
			// 解除ThreadLocal
			LocalRequestUtil.remove();
			// Runs in finally, so cost and user details are reported even when a handler returned
			// early or threw.
			log(request, System.currentTimeMillis()-startTime);
		}
	}


	@Override
	public void destroy() {
		// Shuts down the log client that log feeds on every request.
		LogClient.shutdown();
		if (log.isWarnEnabled()) {
			log.warn("Destroy SSOFilter");
		}
	}
	
	/**
	 * 跳过不需要处理的请求
	 * @return 
	 * @throws IOException 
	 * @throws ServletException 
	 */
	private boolean ignoreRequest(String requestUri, HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {

		// Substring match, so any URI containing these texts, such as "/x/sendBucSSOToken", is
		// never skipped, even when the method or exclusion rules would match it.
		if(requestUri.contains("sendBucSSOToken") || requestUri.contains("bucSSOLogout")) {
			return false;
		}
		
		//1. 按请求方法过滤
		if(BucSSOClientUtil.isExcludeRequestByMethod(request)) {
			chain.doFilter(request, response);
			return true;
		}
		
		//2. 请求被用户忽略
		boolean isRequestIgnored = FilterManager.getSsoCallback().isRequestIgnored(request, response);
		// The callback may have written the response itself; when it is committed the request ends
		// without calling the chain.
		if(response.isCommitted()) {
			return true;
		}
		if(isRequestIgnored){
			chain.doFilter(request, response);
			return true;
		}

		//3. 请求被配置忽略
		Pattern[] exclusionPatterns = FilterManager.getExclusionPatterns();
		// Exclusion patterns are matched against the URI only, not the query string.
		boolean excludeByConfig = RegexUtil.isMatched(exclusionPatterns, requestUri);
		if(excludeByConfig) {
			chain.doFilter(request, response);
			return true;
		}
		
		return false;
	}
	
	/**
	 * sso票据登录
	 * @return 
	 * @throws IOException 
	 * @throws ServletException 
	 */
	private boolean handleSsoTicketLogin(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
		// 取得BUCSSOTicket
		String ssoTicket = BucSSOClientUtil.getSsoTicket(request);
	
		// 清理因为设置ssoTicket而出现的用户信息
		BucSSOClientUtil.clearSSOTicketUser(request, ssoTicket);
		
		// 如果存在ssoTicket,处理ssoTicket并且清理用户信息
		if (StringUtils.isNotBlank(ssoTicket)) {

			// 处理ticket
			boolean success = BucSSOClientUtil.handleBucSsoToken(ssoTicket, FilterManager.getAppCode(), request, response);
			// Only a successful ticket passes the request on; a failed ticket falls through to the
			// later steps, which usually end in a login redirect.
			if(success) {
				chain.doFilter(request, response);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 各二级域名走sendBucSSOToken方式单独登录
	 * @return 
	 * @throws IOException 
	 * @throws ServletException 
	 */
	private boolean handleSendBucSSOTokenLogin(String requestUri, String fullUrl, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// sendBucSSOToken分支
		if(!requestUri.contains("sendBucSSOToken")) {
			return false;
		}
		
		Map<String, String> params = HTTPUtil.splitQueryString(request.getQueryString());
		// With no query string or no parameters the request ends here without calling the chain or
		// writing anything; the blank check below does the same.
		if(params == null || params.isEmpty()) return true;
		String ssoToken = params.get("SSO_TOKEN");
		String backUrl = params.get("BACK_URL");
		if(StringUtils.isBlank(ssoToken) || StringUtils.isBlank(backUrl)) return true;
		
		// BACK_URL arrives URL-encoded and is decoded before its host is compared.
		backUrl = URLDecoder.decode(backUrl, "UTF-8");
		// 回跳地址必须与当前请求同一host
		if(!HTTPUtil.getHost(fullUrl).equals(HTTPUtil.getHost(backUrl))){
			response.sendRedirect(String.format(FilterManager.getErrorUrl(), 1401, URLEncoder.encode(fullUrl, "UTF-8")));
			return true;
		} 
		BucSSOClientUtil.handleSSOLogin(ssoToken, request, response);
		// handleSSOLogin may already have committed the response, for example with its own
		// redirect; a second sendRedirect would throw IllegalStateException.
		if (response.isCommitted()) return true;
		response.sendRedirect(backUrl);
		return true;
	}
	
	/**
	 *  处理统一登录退出
	 * @param requestUri
	 * @param request
	 * @param response
	 * @return 
	 * @throws IOException 
	 * @throws ServletException 
	 */
	private boolean handleSsoLogout(String requestUri, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if(!requestUri.contains("bucSSOLogout")) {
			return false;
		}
		// 处理统一登录退出
		BucSSOClientUtil.handleSSOLogout(request, response);
		// 通过302跳转给浏览器
		BucSSOClientUtil.redirectSsoLogout(request, response);
		// Always true, since logout handling and its redirect fully answer the request.
		return true;
	}
	
	/**
	 * 处理统一登录刷新语言
	 * @param requestUri
	 * @param request
	 * @param response
	 * @return 
	 * @throws UnsupportedEncodingException 
	 */
	private boolean handleRefreshLang(String requestUri, HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException {
		if(!requestUri.contains("bucSSORefresh")) {
			return false;
		}
		Map<String, String> params = HTTPUtil.splitQueryString(request.getQueryString());
		if(params == null || params.isEmpty()){
			return true;
		}
		String varName = params.get("var");
		// The value is trimmed, so a value made only of spaces is treated as absent and nothing
		// changes.
		String value = StringUtils.trimToEmpty(params.get("value"));
		// var is compared case-insensitively, so "LANG" also works; any other var is ignored.
		if(StringUtils.equalsIgnoreCase(varName, "lang") && StringUtils.isNotBlank(value)){//目前使用统一登陆刷新语言,只需要设置lang这个值
			// 刷新用户语言
			BucSSOClientUtil.changeLang(request, response, value);
			
			// 通过302跳转给浏览器
			String backUrl = params.get("BACK_URL");
			if (StringUtils.isNotBlank(backUrl)) {
				backUrl = URLDecoder.decode(backUrl, "UTF-8");
				// 回跳地址必须与当前请求同一host
				String fullUrl = BucSSOClientUtil.getFullUrl(request);
				// Null-safe host compare; a back URL on another host gets no redirect, yet the
				// method still returns true.
				if (StringUtils.equals(HTTPUtil.getHost(fullUrl), HTTPUtil.getHost(backUrl))) {
					BucSSOClientUtil.redirectSsoRefreshLang(response, backUrl, value);
				}
			}
		}
		// Every bucSSORefresh request ends here, even when no language was set or no redirect was
		// sent.
		return true;
	}	
	
	/**
	 * 通过心跳续用户信息
	 * @return 
	 * @throws IOException 
	 * @throws ServletException 
	 */
	private boolean doSsoHeartBeat(boolean userCookieExists, HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
		// Heartbeat renewal applies only when the cached user exists; otherwise the root refresh
		// token and login redirect steps run.
		if(!userCookieExists) {
			return false;
		}
		
		Cookie tokenCookie = CookieUtil.getCookie(FilterManager.getSSOTokenCookieName(), request);
		try {
			// 取得token
			HeartBeatSSOToken heartBeatSSOToken = BucSSOClientUtil.decodeHeartBeatSSOToken(tokenCookie);
			// 心跳未过期
			if(!BucSSOClientUtil.isHeartBeatExpired(heartBeatSSOToken)) {
				chain.doFilter(request, response);
				return true;
			}
			
			// 心跳过期，将处理心跳逻辑
			
			// 校验token
			if(!updateSSOToken(heartBeatSSOToken, request, response)) return false;		
			
	        // response有变更，结束心跳
	        if(response.isCommitted()) return true;        

	        // 设置心跳标记
			BucSSOClientUtil.setHeartBeatFlag(request, true);
			// The heartbeat flag is set before the chain runs, so code further down can see that
			// renewal happened on this request.
			chain.doFilter(request, response);
			return true;
		} catch (SSOException e) {
			// A decode or renewal failure removes the token cookie on path "/" at the configured
			// domain, then sends the browser to the logout URL rewritten by the callback.
			if(tokenCookie != null) {
				BucSSOClientUtil.removeCookie(tokenCookie.getName(), "/", FilterManager.getSsoCookieDomain(), BucSSOClientUtil.isUserCookieSecure(request), response);
			}
			String requestUrl = FilterManager.getSsoCallback().reWriteRequestUrl(request, response, FilterManager.getSsoLogoutUrl());
			log.error("cookie error throws by " + FilterManager.getAppName() + " and exception is:" + e.getMessage() + " go to redirect:" + requestUrl);
			response.sendRedirect(requestUrl);
			return true;
		} catch (IOException e) {
			log.error("error throws by " + FilterManager.getAppName() + ": " + e.getMessage(), e);
			throw e;
		} catch (ServletException e) {
			log.error("error throws by " + FilterManager.getAppName() + ": " + e.getMessage(), e);
			throw e;
		} 
	}
	
	/**
	 * 检查是否要走心跳逻辑
	 * @param userCookieExists
	 * @param corpCookieExist
	 * @param request
	 * @param response
	 * @param chain
	 * @param fullUrl
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 */
	private boolean checkSsoHeartBeat(boolean userCookieExists, boolean corpCookieExist, HttpServletRequest request, HttpServletResponse response, FilterChain chain, String fullUrl) throws ServletException, IOException {
		// With SSO available, the request continues to the heartbeat step unless the user is
		// cached, the corp check is on and the corp cookie is missing.
		if(FilterManager.getSsoAvailable()) {
			// 用户存在，corp标不存在，也走重定向登录
			if(userCookieExists && BucSSOClientUtil.isCorpCheckEnable() && !corpCookieExist) {
				log.info("User cookie exist but corp cookie does not exist, redirect to login");
				handleRedirectToLogin(request, response, chain, fullUrl);
				return false;
			}
			return true;
		}
		
		// Without SSO no token can be renewed, so a missing user means a login redirect.
		if(!userCookieExists) {// 心跳模式，跳转用户不存在
			log.info("User cookie does not exist when sso not available, redirect to login");
			handleRedirectToLogin(request, response, chain, fullUrl);
			return false;
		}
		if(BucSSOClientUtil.isCorpCheckEnable() && !corpCookieExist) {// 心跳模式，corp标不存在
			log.info("Corp cookie does not exist when sso not available, redirect to login");
			handleRedirectToLogin(request, response, chain, fullUrl);
			return false;
		}
		// 心跳模式，用户信息存在
		chain.doFilter(request, response);
		// false here means "stop": the request was already passed on, so doFilter skips heartbeat
		// renewal and the refresh-token step.
		return false;
	}
	
	/**
	 * 根据根refreshToken建立用户信息
	 * @return 
	 * @throws IOException 
	 * @throws ServletException 
	 */
	private boolean buildUserCookieByRootRefreshToken(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
		if(!FilterManager.isRootRefreshTokenEnabled()){
			return false;
		}
		String refreshToken = BucSSOClientUtil.getRootRefreshToken(request);
		// 没有取到根refresh token
		if (StringUtils.isBlank(refreshToken)) {
			return false;
		}
		
		// 处理 ROOT_REFRESH_BCUSSO_TOKEN
		boolean success = BucSSOClientUtil.handleSSORootLogin(refreshToken, request, response);
		// A login that committed the response returns false, so doFilter goes on to
		// handleRedirectToLogin.
		if(success && !response.isCommitted()) {
			chain.doFilter(request, response);
			return true;
		}
		return false;
	}
	
	/**
	 * 根据ssoToken建立用户信息
	 * @param userCookieExists
	 * @param request
	 * @param response
	 * @param chain
	 * @return
	 * @throws IOException 
	 * @throws ServletException 
	 */
	private boolean rebuildUserCookieByToken(boolean userCookieExists, HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
		if(userCookieExists) { // 用户信息存在 
			return false;
		}
		long recoverUserInterval = FilterManager.getRecoverUserInterval();
		// Zero or a negative interval turns off rebuilding the user from the token cookie.
		if(recoverUserInterval <= 0 ) { // 说明不开启用户cookie回收
			 return false;
		}	
		
		try {
			HeartBeatSSOToken heartBeatSSOToken = BucSSOClientUtil.decodeHeartBeatSSOToken(CookieUtil.getCookie(FilterManager.getSSOTokenCookieName(), request));
			if (heartBeatSSOToken == null) { // 用户信息不存在 未登录
				return false;
			}
			// Times are in milliseconds. Example: interval 60000 and last heartbeat 30000 ms ago
			// gives 30000 < 60000, so no rebuild happens and doFilter goes on with
			// userCookieExists still false.
			if (System.currentTimeMillis() - heartBeatSSOToken.getLastHeartBeatTime() < recoverUserInterval) { // 在回收间隔内不需要恢复
				return false;
			}
			// 通过token恢复用户信息
			boolean success = BucSSOClientUtil.handleSSOLogin(heartBeatSSOToken.getSsoToken(), false, request, response);
			if(!success || response.isCommitted()) return false;
		} catch (Exception e) {
			log.error("rebuild user cookie by token exception", e);
			return false;
		}
		// 流程到下一步; the app's own errors are not caught above, so they reach the container.
		chain.doFilter(request, response);
		return true;
	}
	
	/**
	 * 跳统一登录
	 * @param chain 
	 * @throws ServletException 
	 * @throws IOException 
	 */
	private void handleRedirectToLogin(HttpServletRequest request, HttpServletResponse response, FilterChain chain, String fullUrl) throws IOException, ServletException {

        // 用户自跳转
        boolean customRedirect = FilterManager.getSsoCallback().doClientDefinedRedirect(request, response);
        // When the callback reports that it handled the redirect itself, nothing else is written.
        if(customRedirect){
            return;
        }
		
		String requestUrl = BucSSOClientUtil.builderRedirectSso(fullUrl, request, response);
		// The callback may replace the built login URL before it is used.
		requestUrl = FilterManager.getSsoCallback().reWriteRequestUrl(request, response, requestUrl);
		
		// json/js类的请求走处理
		boolean hasResponse = BucSSOClientUtil.buildJsonBackContent(request, response);
		// JSON or script requests get content written in place of a 302, which such clients could
		// not follow.
		if(hasResponse) {
			return;
		}
		
    	// 处理不用跳转登录的请求
		Map<String, Object> attachment = new HashMap<String, Object>(0);
		// The attachment map starts empty and is not read again here.
		boolean redirectHandled = BucSSOClientUtil.handleRedirect(request, response, chain, fullUrl, requestUrl, attachment);
		if(redirectHandled) return;
		
		// 通过302跳转给浏览器
		response.sendRedirect(requestUrl);
	}
	
	
	/**
	 * 更新Token
	 * 
	 * @param heartBeatSSOToken
	 * @param request
	 * @param response
	 * @throws SSOException
	 */
	private boolean updateSSOToken(HeartBeatSSOToken heartBeatSSOToken, HttpServletRequest request, HttpServletResponse response) throws SSOException {
		
		// A missing token counts as a failed renewal rather than an error.
		if (heartBeatSSOToken == null) return false;
		
		TokenUserDTO dto = null;
		String requestUrl = null;
		try {
			// The token API URL also passes through the callback's rewrite before renewal.
			requestUrl = FilterManager.getSsoCallback().reWriteRequestUrl(request, response, FilterManager.getSsoTokenApi());
			dto = BucSSOUtil.renewToken(requestUrl, heartBeatSSOToken.getSsoToken(), "", false);
		} catch (Exception e) {
			log.error("updateSSOToken error:"+e.getMessage());
			// Every renewal failure becomes an SSOException, so doSsoHeartBeat removes the cookie
			// and redirects to logout.
			throw new SSOException(e.getMessage(), e);
		}

		// 刷新返回对象为空 或者 Token为空，重定向至统一登录
		if (dto == null || StringUtils.isBlank(dto.getToken())) {
			// An empty result or blank token returns false, which leads to a login redirect
			// instead of the logout path.
			log.info("updateSSOToken fail,originToken"+heartBeatSSOToken.getSsoToken()+" requestUrl:"+requestUrl);
			return false;
		}
		try {
			// Failures while writing cookies or in the callback are only logged; the renewal still
			// counts as a success.
			BucSSOClientUtil.handleLoginCookies(dto, request, response);
			FilterManager.getSsoCallback().afterHeartBeatTime(request, response);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	
		return true;
	}
	
	private void check() {
		try {
			// Creating the validator forces its class to load; a missing jar raises
			// NoClassDefFoundError, an Error, which is why Throwable is caught.
			new InetAddressValidator();
		} catch (Throwable t) {
			throw new RuntimeException("SSOFilter init fail, require commons-validator:commons-validator:1.4.0 or later", t);
		}
	}
	
	
	/**
	 * Every Throwable is swallowed so reporting can never change the response or, thrown from
	 * finally, replace the exception doFilter was already throwing.
	 */
	private void log(HttpServletRequest request, long costTime) {
		try {
			LogContext logContext = new LogContext();
			logContext.setCostTime(costTime);
			BucSSOUser currentUser = SimpleUserUtil.getBucSSOUser(request);
			// No user is found on ignored or not-logged-in requests; then only cost and
			// application fields are sent.
			if (currentUser != null) {
				logContext.setUserId(currentUser.getId());
				logContext.setEmpId(currentUser.getEmpId());
				logContext.setNamespace(currentUser.getNamespace());
				logContext.setRealmId(currentUser.getRealmId());
			}
			logContext.setAppName(FilterManager.getAppName());
			logContext.setAppCode(FilterManager.getAppCode());
			LogClient.collectLog(request, logContext);
		} catch (Throwable e) {
			
		}
	}
	
	/**
	 * Returns the request stored by doFilter, which is set only on the thread running doFilter and
	 * removed in its finally block.
	 */
	public static HttpServletRequest getRequest(){
		return LocalRequestUtil.getRequest();
	}
}
