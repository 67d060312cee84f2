<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="我的申请">
<p><a href="/user/template/list">申请新证书</a></p>
<@l.filter action="/user/list"/>
<@l.applies; a><#assign s=a.status!-1>
<a href="/user/${a.id}/view">查看</a>
<#if s==3 || s==4><a href="/user/${a.id}/edit">编辑</a></#if>
<#if (s==3 || s==5) && (alipayConfigEnable!0)==1><a href="/user/${a.id}/alipay">支付宝付款</a></#if>
<#if s==1><a href="/user/${a.id}/delay">延期</a></#if>
<#if a.tradeNo?has_content && (s==0 || s==2)><a href="/user/${a.id}/refund">退款</a></#if>
</@l.applies>
<@l.pages url="/user/list" q=l.q(["paramValue","beginTime","endTime","status"])/>
</@l.page>
