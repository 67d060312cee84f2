<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="设置审核员">
<form method="get" action="/admin/auditor/query">账号<input name="accountName" value="${username!}">
角色<@l.sel n="role" m={"":"全部"}+l.roles v=(role!"")/> <button>查询</button></form>
<table border="1"><tr><th>账号</th><th>角色</th><th></th></tr>
<#list (pager.list)![] as u><tr><td>${u.username!}</td><td>${l.roles[(u.role!"")?string]!}</td><td><a href="/admin/auditor/${u.id}/new">设为审核员</a></td></tr></#list></table>
<@l.pages url="/admin/auditor/query" q=l.q(["role"])+"&accountName="+(username!"")?url('UTF-8')/>
</@l.page>
