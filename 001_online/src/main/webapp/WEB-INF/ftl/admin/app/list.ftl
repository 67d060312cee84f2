<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="应用">
<p><a href="/admin/app/add">新增应用</a></p>
<table border="1"><tr><th>名称</th><th>描述</th><th>appKey</th><th>appSecret</th><th>状态</th><th></th></tr>
<#list (pager.list)![] as a><tr><td>${a.name!}</td><td>${a.description!}</td><td>${a.appKey!}</td><td>${a.appSecret!}</td><td>${a.status!}</td>
<td><a href="/admin/app/${a.id}/edit">编辑</a></td></tr></#list></table>
<@l.pages url="/admin/app/list"/>
</@l.page>
