<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page>
<p><#if (prompt!"")=="s">成功：<#else>错误：</#if>${msg!}</p>
<p><a href="${redirectionUrl!"/index"}">继续</a></p>
</@l.page>
