<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="编辑校验规则">
<form method="post" action="/admin/validate/${(validate.id)!}/update">
<p>名称<input name="validateName" value="${(validate.name)!}"></p>
<p>正则<input name="regexp" size="60" value="${(validate.regexp)!}"></p>
<button>保存</button></form>
</@l.page>
