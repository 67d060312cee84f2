<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="新增应用">
<form method="post" action="/admin/app/save">
<p>名称<input name="name"></p>
<p>描述<textarea name="description"></textarea></p>
<button>保存</button></form>
</@l.page>
