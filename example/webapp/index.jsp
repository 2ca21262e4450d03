<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.alibaba.buc.sso.client.util.SimpleUserUtil, com.alibaba.buc.sso.client.vo.BucSSOUser, org.apache.commons.lang.StringEscapeUtils" %>
<% BucSSOUser user = SimpleUserUtil.getBucSSOUser(request); %>
<html>
<body>
<h1>SSO example</h1>
<% if (user != null) { %>
<p>Signed in: id <%= user.getId() %>, name <%= StringEscapeUtils.escapeHtml(user.getLastName()) %></p>
<% } else { %>
<p>No user</p>
<% } %>
<p>Language: <%= SimpleUserUtil.getBucSSOUserLang(request) %></p>
<p><a href="bucSSOLogout">Sign out</a> | <a href="bucSSORefresh?var=lang&amp;value=en&amp;BACK_URL=http%3A%2F%2Flocalhost%3A8080%2F">English</a></p>
</body>
</html>
