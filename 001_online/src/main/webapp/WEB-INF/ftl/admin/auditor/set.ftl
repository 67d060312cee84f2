<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="设置审核组">
<form method="post" action="/admin/auditor/${(user.id)!}/setAuth">
<p>${(user.username)!}
<select name="groupId"><#list groupList![] as g><option value="${g.id}">${g.name!}</option></#list></select></p>
<button>保存</button></form>
</@l.page>
