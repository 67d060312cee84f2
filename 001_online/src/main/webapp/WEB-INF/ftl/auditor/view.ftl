<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="申请详情">
<@l.applyInfo a=apply!{} u=user!{}/>
</@l.page>
