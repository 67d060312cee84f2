<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="资料审核">
<@l.filter action="/auditor/data/list" tpl=true/>
<@l.applies; a>
<#if (a.status!-1)==0><a href="/auditor/data/${a.id}/review">审核</a></#if> <a href="/auditor/data/${a.id}/view">查看</a>
</@l.applies>
<@l.pages url="/auditor/data/list" q=l.q(["paramValue","templateId","beginTime","endTime","status"])/>
</@l.page>
