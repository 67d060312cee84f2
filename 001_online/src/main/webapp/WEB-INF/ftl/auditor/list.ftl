<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="财务审核">
<@l.filter action="/auditor/financial/list" tpl=true/>
<@l.applies; a><#assign s=a.status!-1>
<a href="/auditor/financial/${a.id}/review">审核</a> <a href="/auditor/financial/${a.id}/view">查看</a>
<#if s==3 || s==5><form method="post" action="/auditor/financial/${a.id}/payed">
<#if paytypeList?has_content><select name="payType"><#list paytypeList as p><option>${p.name!}</option></#list></select><#else><input name="payType" size="6"></#if>
<input name="amount" value="${a.price!}" size="6"><input name="payDescr" size="10"><button>已收款</button></form></#if>
<#if s==9><a href="/auditor/financial/${a.id}/refund">退款</a></#if>
</@l.applies>
<@l.pages url="/auditor/financial/list" q=l.q(["paramValue","templateId","beginTime","endTime","status"])/>
</@l.page>
