<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="证书申请">
<@l.filter action=submitUrl!"" tpl=true/>
<@l.applies; a></@l.applies>
<@l.pages url=submitUrl!"" q=l.q(["paramValue","templateId","beginTime","endTime","status"])/>
</@l.page>
