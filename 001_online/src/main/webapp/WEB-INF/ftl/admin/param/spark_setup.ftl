<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="Spark 登录设置">
<form method="post" action="/admin/spark/save">
<p>appId<input name="appId" value="${(sparkConfig.appId)!}"></p>
<p>appkey<input name="appkey" value="${(sparkConfig.appkey)!}"></p>
<p>OAuth地址<input name="oauth2" size="60" value="${(sparkConfig.oauth2)!}"></p>
<p>OpenAPI地址<input name="openapi" size="60" value="${(sparkConfig.openapi)!}"></p>
<p>回调地址<input name="callback" size="60" value="${(sparkConfig.callback)!}"></p>
<p>pid<input name="pid" value="${(sparkConfig.pid)!}"></p>
<button>保存</button></form>
</@l.page>
