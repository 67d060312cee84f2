<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="延期期限">
<form method="post" action="/admin/delay/save">
<p>证书到期后可延期的期限 <@l.sel n="deadline" m={"1":"1","7":"7","14":"14","30":"30"} v=((delay.deadline)!1)/></p>
<button>保存</button></form>
</@l.page>
