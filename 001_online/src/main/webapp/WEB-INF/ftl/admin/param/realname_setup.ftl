<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="实名认证服务">
<form method="post" action="/admin/realname/save">
<p><label><input type="checkbox" name="enable" value="1"<#if ((realname.enable)!0)==1> checked</#if>>启用</label></p>
<p>appKey<input name="appKey" value="${(realname.appKey)!}"></p>
<p>appSecret<input name="appSecret" value="${(realname.appSecret)!}"></p>
<p>服务地址<input name="serviceUrl" size="60" value="${(realname.serviceUrl)!}"></p>
<button>保存</button></form>
</@l.page>
