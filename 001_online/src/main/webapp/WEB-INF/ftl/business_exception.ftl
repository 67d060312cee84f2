<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="业务异常">
<p>${(ex.businessDesr)!}</p>
<p>${(ex.message)!}</p>
</@l.page>
