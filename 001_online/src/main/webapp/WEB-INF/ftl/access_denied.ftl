<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="无权访问">
<p>您无权访问该页面（${RequestParameters.path!}）。</p>
</@l.page>
