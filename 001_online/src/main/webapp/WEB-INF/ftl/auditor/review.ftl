<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="审核">
<@l.applyInfo a=apply!{} u=user!{}/>
<#if springMacroRequestContext.requestUri?contains("/financial/")>
<form method="post" action="/auditor/financial/${(apply.id)!}/payed">
付款方式<input name="payType"> 金额<input name="amount" value="${(apply.price)!}"> 备注<input name="payDescr"> <button>已收款</button></form>
<#else>
<form method="post" action="/auditor/data/${(apply.id)!}/audit"><button>审核通过</button></form>
<form method="post" action="/auditor/data/${(apply.id)!}/reject">原因<input name="reason" size="40"> <button>拒绝</button></form>
</#if>
</@l.page>
