<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="支付宝设置">
<form method="post" action="/admin/pay/save">
<p><label><input type="checkbox" name="enable" value="1"<#if ((pay.enable)!0)==1> checked</#if>>启用</label></p>
<p>partner<input name="partner" value="${(pay.partner)!}"></p>
<p>RSA私钥<br><textarea name="rsaPrivate" rows="6" cols="80">${(pay.rsaPrivate)!}</textarea></p>
<p>回调基础地址<input name="callbackBasepath" size="60" value="${(pay.callbackBasepath)!}"></p>
<button>保存</button></form>
</@l.page>
