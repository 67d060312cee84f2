<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="系统管理">
<p><@l.adminLinks/></p>
</@l.page>
