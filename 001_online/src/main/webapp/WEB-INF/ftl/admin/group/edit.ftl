<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="编辑审核组">
<#assign ids=[]><#list (group.resourceList)![] as r><#assign ids=ids+[r.id]></#list>
<form method="post" action="/admin/group/${(group.id)!}/update">
<p>名称<input name="name" value="${(group.name)!}"></p>
<p>描述<input name="descr" value="${(group.descr)!}"></p>
<p><#list resouceList![] as r><label><input type="checkbox" name="authority" value="${r.id}"<#if ids?seq_contains(r.id)> checked</#if>>${r.name!}</label> </#list></p>
<button>保存</button></form>
</@l.page>
