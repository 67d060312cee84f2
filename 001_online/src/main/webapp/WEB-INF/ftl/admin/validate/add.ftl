<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="新增校验规则">
<form method="post" action="/admin/validate/save">
<p>名称<input name="validateName"></p>
<p>正则<input name="regexp" size="60"></p>
<button>保存</button></form>
</@l.page>
