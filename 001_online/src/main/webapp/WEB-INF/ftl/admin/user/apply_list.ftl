<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="用户的申请">
<@l.filter action=submitUrl!""/>
<@l.applies; a></@l.applies>
<@l.pages url=submitUrl!"" q=l.q(["paramValue","beginTime","endTime","status"])/>
</@l.page>
