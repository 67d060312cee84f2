<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="支付方式">
<#assign have=[]><#list (pt.paytypeList)![] as p><#assign have=have+[p.name!""]></#list>
<#assign all=["现金","转账","在线支付"]><#list have as n><#if !all?seq_contains(n)><#assign all=all+[n]></#if></#list>
<form method="post" action="/admin/paytype/save">
<p><#list all as n><label><input type="checkbox" name="paytype" value="${n}"<#if have?seq_contains(n)> checked</#if>>${n}</label> </#list></p>
<button>保存</button></form>
</@l.page>
