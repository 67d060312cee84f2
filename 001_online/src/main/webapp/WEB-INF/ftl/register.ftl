<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="注册">
<p>${msg!}</p>
<form method="post" action="/account/register/save">
<p>账号<input name="username"></p>
<p>密码<input type="password" name="password"></p>
<p>确认密码<input type="password" name="password2"></p>
<button>注册</button></form>
</@l.page>
