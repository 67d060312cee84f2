<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="自动审核">
<form method="post" action="/admin/auto/save">
<p><label><input type="checkbox" name="payEnable" value="1"<#if ((auto.payEnable)!0)==1> checked</#if>>自动财务审核</label></p>
<p><label><input type="checkbox" name="dataEnable" value="1"<#if ((auto.dataEnable)!0)==1> checked</#if>>自动资料审核</label></p>
<button>保存</button></form>
</@l.page>
