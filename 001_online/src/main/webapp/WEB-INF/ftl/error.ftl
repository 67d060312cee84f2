<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="出错了">
<p>${error!((ex.message)!"")}</p>
</@l.page>
