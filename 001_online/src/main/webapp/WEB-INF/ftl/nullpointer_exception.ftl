<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="系统异常">
<p>系统发生异常，请联系系统管理员！</p>
</@l.page>
