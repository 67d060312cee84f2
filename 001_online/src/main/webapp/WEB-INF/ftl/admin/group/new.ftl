<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="新增审核组">
<form method="post" action="/admin/group/save">
<p>名称<input name="name"></p>
<p>描述<input name="descr"></p>
<p><#list resouceList![] as r><label><input type="checkbox" name="authority" value="${r.id}">${r.name!}</label> </#list></p>
<button>保存</button></form>
</@l.page>
