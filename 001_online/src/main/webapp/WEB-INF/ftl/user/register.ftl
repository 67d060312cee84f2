<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="申请证书：${(template.name)!}">
<#assign ns=namespace!"user">
<form method="post" action="/${ns}/${(template.id)!}/register/save">
<p><@l.price levels=(template.priceLevelList)![]/></p>
<table>
<#list contentList![] as p><tr><th>${p.label!}</th><td>
<input type="hidden" name="oidType" value="${p.type!}"><input type="hidden" name="aoid" value="${p.name!}">
<input type="hidden" name="oidMask" value="${p.shortName!}"><input type="hidden" name="oidName" value="${p.label!}">
<@l.field p=p n="oidValue" i="c"+p?index/></td></tr></#list>
<#list (template.regPropertyList)![] as p><tr><th>${p.label!}</th><td>
<input type="hidden" name="type" value="${p.type!}"><input type="hidden" name="name" value="${p.name!}">
<input type="hidden" name="label" value="${p.label!}"><input type="hidden" name="regexp" value="${p.regexp!}">
<@l.field p=p n="value" i="u"+p?index url="/${ns}/image/upload"/></td></tr></#list>
</table>
<p>说明<br><textarea name="descr" rows="3" cols="60"></textarea></p>
<p><label><input type="checkbox" name="payed" value="Y">线下付款</label></p>
<button>提交</button></form>
</@l.page>
