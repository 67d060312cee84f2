<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="校验规则">
<p><a href="/admin/validate/add">新增</a></p>
<table border="1"><tr><th>名称</th><th>正则</th><th></th></tr>
<#list (pager.list)![] as v><tr><td>${v.name!}</td><td>${v.regexp!}</td><td><a href="/admin/validate/${v.id}/edit">编辑</a></td></tr></#list></table>
<@l.pages url="/admin/validate/list"/>
</@l.page>
