<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="设置管理员">
<form method="get" action="/admin/admin/query">账号<input name="accountName" value="${username!}">
角色<@l.sel n="role" m={"":"全部"}+l.roles v=(role!"")/> <button>查询</button></form>
<p><a href="/random/number" target="_blank">取随机数</a>，用所选用户的证书签名后提交。</p>
<table border="1"><tr><th>账号</th><th>角色</th><th></th></tr>
<#list (pager.list)![] as u><tr><td>${u.username!}</td><td>${l.roles[(u.role!"")?string]!}</td><td>
<form method="post" action="/admin/admin/${u.id}/new">签名<input name="signature"> 证书<input name="certValue"> <button>设为管理员</button></form>
</td></tr></#list></table>
<@l.pages url="/admin/admin/query" q=l.q(["role"])+"&accountName="+(username!"")?url('UTF-8')/>
</@l.page>
