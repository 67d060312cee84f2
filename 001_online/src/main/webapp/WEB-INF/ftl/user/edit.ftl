<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="编辑申请">
<#if ((apply.status)!0)==4><p>拒绝原因：${(apply.reason)!}</p></#if>
<form method="post" action="/user/${(apply.id)!}/save">
<p><@l.price levels=(template.priceLevelList)![] y=(apply.yearLimit)!"" pr=(apply.price)!""/></p>
<table>
<#list (apply.certPropertyList)![] as p><tr><th>${p.label!}</th><td>
<input type="hidden" name="oidId" value="${p.id!}"><input type="hidden" name="oidType" value="${p.type!}">
<input type="hidden" name="aoid" value="${p.name!}"><input type="hidden" name="oidMask" value="${p.shortName!}">
<input type="hidden" name="oidName" value="${p.label!}"><input name="oidValue" value="${p.value!}"></td></tr></#list>
<#list (apply.userPropertyList)![] as p><tr><th>${p.label!}</th><td>
<input type="hidden" name="id" value="${p.id!}"><input type="hidden" name="type" value="${p.type!}">
<input type="hidden" name="name" value="${p.name!}"><input type="hidden" name="label" value="${p.label!}">
<input type="hidden" name="regexp" value="${p.regexp!}">
<@l.field p=p n="value" i=p?index url="/user/image/upload"/></td></tr></#list>
</table>
<button>提交</button></form>
</@l.page>
