<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="注册用户">
<form method="get" action="/admin/user/list">账号<input name="name" value="${name!}"> <button>查询</button></form>
<table border="1"><tr><th>账号</th><th>状态</th><th>openid</th><th></th></tr>
<#list (pager.list)![] as u><tr><td>${u.username!}</td><td>${((u.status!0)==800)?then("禁用","正常")}</td><td>${u.openid!}</td>
<td><a href="/admin/user/${u.id}/list">申请</a></td></tr></#list></table>
<@l.pages url="/admin/user/list" q=l.q(["name"])/>
</@l.page>
