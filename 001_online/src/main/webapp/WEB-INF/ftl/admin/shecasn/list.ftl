<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="密码信封序列号">
<p>已使用 ${usedCount!0} 个。<a href="/admin/shecasn/add">导入</a></p>
<table border="1"><tr><th>序列号</th><th>状态</th></tr>
<#list (pager.list)![] as s><tr><td>${s.sn!}</td><td>${((s.status!0)==1)?then("已使用","未使用")}</td></tr></#list></table>
<@l.pages url="/admin/shecasn/list"/>
</@l.page>
