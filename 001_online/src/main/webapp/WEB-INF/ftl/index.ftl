<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page>
<h1>${(portalSetup.pageHead)!}</h1>
<p>${(portalSetup.pageSubheading)!}</p>
<p><a href="/anonymous/template/list">证书申请</a> <a href="/login">登录</a> <a href="/mgr/login">证书登录</a> <a href="/account/register">注册账号</a></p>
</@l.page>
