<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="证书模板">
<table border="1">
<#list (pager.list)![] as t><tr><td><img src="/showImage/${t.id}" height="60"></td><td>${t.name!}<br>${t.descr!}</td>
<td><#list t.priceLevelList![] as x>${x.yearLimit!}年 ${x.price!}元<br></#list></td>
<td><a href="/${namespace!"user"}/${t.id}/register">申请</a></td></tr></#list>
</table>
<@l.pages url="/${namespace!'user'}/template/list"/>
</@l.page>
