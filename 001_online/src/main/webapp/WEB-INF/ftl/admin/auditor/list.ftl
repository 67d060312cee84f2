<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="审核员">
<p><a href="/admin/auditor/query">设置审核员</a></p>
<table border="1"><tr><th>账号</th><th>审核组</th><th></th></tr>
<#list (pager.list)![] as u><tr><td>${u.username!}</td><td>${(u.group.name)!}</td><td><a href="/admin/auditor/${u.id}/cancel">取消</a></td></tr></#list></table>
<@l.pages url="/admin/auditor/list"/>
</@l.page>
