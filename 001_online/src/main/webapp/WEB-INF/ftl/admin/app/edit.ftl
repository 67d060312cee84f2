<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="编辑应用">
<form method="post" action="/admin/app/update"><input type="hidden" name="appId" value="${(app.id)!}">
<p>名称<input name="name" value="${(app.name)!}"></p>
<p>描述<textarea name="description">${(app.description)!}</textarea></p>
<p>状态<@l.sel n="status" m={"1":"启用","0":"停用"} v=((app.status)!1)/></p>
<button>保存</button></form>
</@l.page>
