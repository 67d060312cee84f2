<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<#include "/admin/template/form.ftl">
<@l.page title="编辑模板"><@tform tid=(template.id)!"" t=template!{} edit=true/></@l.page>
