<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="审核组">
<p><a href="/admin/group/add">新增审核组</a></p>
<table border="1"><tr><th>名称</th><th>描述</th><th>权限</th><th></th></tr>
<#list (pager.list)![] as g><tr><td>${g.name!}</td><td>${g.descr!}</td><td><#list g.resourceList![] as r>${r.name!} </#list></td>
<td><a href="/admin/group/${g.id}/edit">编辑</a> <a href="/admin/group/${g.id}/delete">删除</a></td></tr></#list></table>
<@l.pages url="/admin/group/list"/>
</@l.page>
