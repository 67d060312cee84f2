<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="Spark平台接口">
<form method="post" action="/admin/platform/save">
<p><label><input type="checkbox" name="enable" value="1"<#if ((platform.enable)!0)==1> checked</#if>>启用</label></p>
<p>服务url<input name="url" size="60" value="${(platform.url)!}"></p>
<p>管理私钥<br><textarea name="privateKey" rows="6" cols="80">${(platform.privateKey)!}</textarea></p>
<p>管理证书<br><textarea name="certificate" rows="6" cols="80">${(platform.certificate)!}</textarea></p>
<button>保存</button></form>
</@l.page>
